/*
 * Holds a privacy text and its modified value, which parseXml pulls out of an XML string with a
 * pull parser, and renders the whole object as JSON through Gson in toString.
 */
package mo.gov.iam.iamfriends.model;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppPrivacy implements Serializable {

    public String content;
    public String modified;

    /**
     * The parser walks every event until the end of the document. A start tag whose name equals
     * the escaped literal fills content, and a Modified tag fills modified; all other tags are
     * skipped, and a later matching tag overwrites an earlier one. A parse or read error is logged
     * and the partly filled object is still returned, so the result is never null, but either
     * field may be null.
     */
    public static AppPrivacy parseXml(String xml) {
        AppPrivacy appPrivacy = new AppPrivacy();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xml));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but it is only compared inside the START_TAG
                // branch.
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (nodeName.equals("\u5167\u5bb9")) {
                        // nextText returns the element text and leaves the parser on the matching
                        // end tag, so the next() call below moves on past that element.
                        appPrivacy.content = xmlPullParser.nextText();
                    } else if (nodeName.equals("Modified")) {
                        appPrivacy.modified = xmlPullParser.nextText();
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            AppLogger.debug("AppPrivacy", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            AppLogger.debug("AppPrivacy", e.getMessage());
            e.printStackTrace();
        }
        return appPrivacy;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public String getContent() {
        return content;
    }
}
