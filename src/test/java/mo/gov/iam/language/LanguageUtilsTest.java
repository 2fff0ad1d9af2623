/*
 * Checks that the language utility saves a chosen code, reads it back as a LanguageType and
 * applies its locale to a returned context. It also checks that an unknown saved code falls back
 * to Traditional Chinese, and how a device locale maps to a LanguageType.
 */
package mo.gov.iam.language;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    @Test
    public void chosenLanguageIsPersistedAndApplied() {
        Context context = RuntimeEnvironment.getApplication();
        // The choice is read back from the original context, while the locale is checked on the
        // context that setNewLanguage returns.
        Context localized = LanguageUtils.setNewLanguage(context, "en");

        assertEquals(LanguageType.EN, LanguageUtils.getCurrentLanaguage(context));
        assertEquals("en", LanguageUtils.getLocale(localized.getResources()).getLanguage());
    }

    @Test
    public void unknownCodeFallsBackToTraditionalChinese() {
        Context context = RuntimeEnvironment.getApplication();
        // Only saves "fr", an unsupported code; reading it back expects ZH_TW rather than a
        // failure.
        LanguageUtils.persistLanguage(context, "fr");

        assertEquals(LanguageType.ZH_TW, LanguageUtils.getCurrentLanaguage(context));
        assertEquals(Locale.TRADITIONAL_CHINESE,
                LanguageUtils.getLocale(LanguageUtils.setLocale(context).getResources()));
    }

    @Test
    public void deviceLocaleDecidesWhenNothingIsSaved() {
        // The script subtag picks the Chinese variant: Hans gives ZH_CN and Hant gives ZH_TW.
        // Portuguese in Macau gives PT.
        assertEquals(LanguageType.ZH_CN, LanguageUtils.toLanguageType(Locale.forLanguageTag("zh-Hans-MO")));
        assertEquals(LanguageType.PT, LanguageUtils.toLanguageType(new Locale("pt", "MO")));
        assertEquals(LanguageType.ZH_TW, LanguageUtils.toLanguageType(Locale.forLanguageTag("zh-Hant-HK")));
    }
}
