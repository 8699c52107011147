/*
 * Small working replacement for the XmlToJson library, which is not served here. It reads the XML
 * with Android's pull parser: each element becomes a JSON value under its name, an object when it
 * holds elements and its text otherwise ("" when empty); repeated sibling elements become an array.
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlToJson {

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                JSONObject root = new JSONObject();
                while (parser.next() != XmlPullParser.START_TAG) {
                }
                put(root, parser.getName(), element(parser));
                return new XmlToJson(root);
            } catch (Exception e) {
                throw new IllegalArgumentException("Not well-formed XML", e);
            }
        }

        // Reads from a start tag to its end tag.
        private static Object element(XmlPullParser parser) throws Exception {
            JSONObject children = new JSONObject();
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                // Attributes are never read here, unlike the XmlToJson library, which keeps them
                // as keys.
                if (event == XmlPullParser.START_TAG) {
                    put(children, parser.getName(), element(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            return children.length() > 0 ? children : text.toString();
        }

        private static void put(JSONObject object, String name, Object value) throws JSONException {
            Object present = object.opt(name);
            if (present == null) {
                object.put(name, value);
            } else if (present instanceof JSONArray) {
                ((JSONArray) present).put(value);
            } else {
                object.put(name, new JSONArray().put(present).put(value));
            }
        }
    }

    public String toFormattedString() {
        try {
            return json.toString(3);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
