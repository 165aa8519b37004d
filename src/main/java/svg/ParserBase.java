/*
 * Static attribute helpers shared by every parser here; lookups pass a null namespace and match
 * the name as given.
 */
package svg;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析类公共方法实现
 */

public abstract class ParserBase {
    protected static String getAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    protected static float getFloatAttribute(XmlPullParser parser,
                                          String name) {
        String value = getAttribute(parser, name);
        // Meant for attributes that must be present; a missing or non-numeric value makes
        // Float.valueOf throw.
        return Float.valueOf(value);
    }

    protected static float getFloatAttributeOrZero(XmlPullParser parser,
                                            String name) {
        String value = getAttribute(parser, name);
        // A missing attribute yields 0, but a present non-numeric one still throws
        // NumberFormatException.
        return (value == null) ? 0
                : Float.valueOf(value).floatValue();
    }
}
