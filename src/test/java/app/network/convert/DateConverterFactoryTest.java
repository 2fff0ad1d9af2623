/*
 * Exercises DateConverterFactory built as the card service's converter, through its gson for dates
 * and its response converter for ResponseData envelopes. Dates written as "/Date(ms)/" (with or
 * without a zone part, and even after a leading space) and bare numbers give the millis as
 * written. Other strings go through the builder's pattern, and JSON null gives null. A successful
 * envelope yields its details with such dates parsed. One with success false makes the converter
 * throw IAMFriendsException, which turns "code:" texts into localized strings.
 */
package app.network.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;

import mo.gov.iam.api.exception.ExceptionHandle;
import mo.gov.iam.api.exception.ExceptionHandle.IAMFriendsException;
import mo.gov.iam.friend.R;
import mo.gov.iam.iamfriends.api.ResponseData;
import mo.gov.iam.iamfriends.domain.CardInfo;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * The card service converter: its "/Date(ms+zone)/" dates, and its failure envelope, which reaches
 * the screens as the localized text of the "code:NNNN" message.
 */
@RunWith(RobolectricTestRunner.class)
public class DateConverterFactoryTest {

    /** The converter as ApiClient builds it for the card service. */
    static final DateConverterFactory FACTORY = DateConverterFactory.create(
            new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create());

    /**
     * The dates here are read through the factory's own gson, not the builder's.
     */
    @Test
    public void readsTheServiceDates() {
        Gson gson = FACTORY.gson;
        // The +0800 part does not shift the result: the millis equal the number inside.
        assertEquals(1735660800000L, gson.fromJson("\"/Date(1735660800000+0800)/\"", Date.class).getTime());
        // Negative millis, a leading space and no zone part are all accepted.
        assertEquals(-86400000L, gson.fromJson("\" /Date(-86400000)/\"", Date.class).getTime());
        assertEquals(1735660800000L, gson.fromJson("1735660800000", Date.class).getTime());
        // other texts go through the client's own date format
        assertEquals(1714528800000L, gson.fromJson("\"2024-05-01T10:00:00.000+0800\"", Date.class).getTime());
        assertNull(gson.fromJson("null", Date.class));
    }

    @Test
    public void failedEnvelopeReachesTheScreensAsTheCodeText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResponseData<List<CardInfo>> cards = convert("{\"success\":true,\"message\":\"OK\",\"details\":"
                + "[{\"memberNumber\":\"900001\",\"membershipSummary\":[{\"expiryDate\":\"/Date(1893427200000+0800)/\"}]}]}");
        assertEquals("900001", cards.details.get(0).getMemberNumber());
        // Dates nested in details are read the same way as top-level ones.
        assertEquals(1893427200000L, cards.details.get(0).getMembershipSummary().get(0).getCardExpiryDate().getTime());
        try {
            // success false throws inside convert, so a caller never receives the envelope.
            convert("{\"success\":false,\"message\":\"code:2002\",\"details\":null}");
            fail("a failed envelope is an error");
        } catch (IAMFriendsException e) {
            // toApiException's message is the localized text for code 2002.
            assertEquals(app.getString(R.string.iamfriends_register_code2002), ExceptionHandle.toApiException(e).getMessage());
        }
        // known codes in any case; other "code:" ones in the general text; plain text as it is
        assertEquals(app.getString(R.string.iamfriends_register_code5001), IAMFriendsException.localizeCode("CODE:5001"));
        // An unknown code goes into the general text along with its raw message.
        assertEquals(app.getString(R.string.iamfriends_register_codeOthers, "code:9999"), IAMFriendsException.localizeCode("code:9999"));
        assertEquals("Card blocked", IAMFriendsException.localizeCode("Card blocked"));
        // Empty input gives null, not an empty string.
        assertNull(IAMFriendsException.localizeCode(""));
    }

    @SuppressWarnings("unchecked")
    static ResponseData<List<CardInfo>> convert(String body) throws Exception {
        // No Retrofit instance is passed; the converter is found from the envelope type alone.
        return (ResponseData<List<CardInfo>>) FACTORY.responseBodyConverter(
                new TypeToken<ResponseData<List<CardInfo>>>() { }.getType(), new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.get("application/json"), body));
    }
}
