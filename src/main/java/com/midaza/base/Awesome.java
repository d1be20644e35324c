/*
 * Loads name-to-text pairs from the font_awesome.xml asset into a static list and looks them up by
 * name, giving the glyph strings AwesomeTextView shows. init must run before getValue can find
 * anything; each call appends the entries again, and lookups return the first match. Parse errors
 * are printed and shown as a toast, and entries read before the failure stay in the list.
 */
package com.midaza.base;

import android.content.Context;
import android.text.TextUtils;

import com.midaza.abc.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Awesome {
    String name;
    String value;

    public Awesome(String name, String value) {
        this.name = name;
        this.value = value;
    }

    static List<Awesome> sList = new ArrayList<>();

    public static void init(Context ctx) {
        // The asset stream is closed whether parsing succeeds or fails.
        try (InputStream assets = ctx.getAssets().open("font_awesome.xml")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(assets, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeNm = parser.getName();
                        if ("string".equals(nodeNm)) {
                            // Reads the name attribute and the element text; nextText leaves the
                            // parser on the matching end tag, so the next() below continues after
                            // this element.
                            sList.add(new Awesome(parser.getAttributeValue(null, "name"), parser.nextText()));

                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("parse fail");
        }
    }

    public static String getValue(String name) {
        String ret = null;
        // Null or empty names, and names not in the list, return null.
        if (!TextUtils.isEmpty(name)) {
            for (Awesome a : sList) {
                if (name.equals(a.name)) {
                    ret = a.value;
                    break;
                }
            }
        }
        return ret;
    }


}
