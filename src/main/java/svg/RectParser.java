/*
 * Fills a rectangle from the current start tag: common attributes, position, size and corner
 * radii, then fills a missing radius from the other.
 */
package svg;

import app.svg.RectShape;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理Rect标签的SvgRect，并将其创建
 */

public abstract class RectParser extends ParserBase {
    public static void parseRect(XmlPullParser parser, RectShape rect) {
        ElementParser.parseCommon(parser, rect);
        rect.setX(ParserBase.getFloatAttributeOrZero(parser, "x"));
        rect.setY(ParserBase.getFloatAttributeOrZero(parser, "y"));
        rect.setWidth(ParserBase.getFloatAttributeOrZero(parser, "width"));
        rect.setHeight(ParserBase.getFloatAttributeOrZero(parser, "height"));
        rect.setRx(ParserBase.getFloatAttributeOrZero(parser, "rx"));
        rect.setRy(ParserBase.getFloatAttributeOrZero(parser, "ry"));

        // A zero radius copies the other when that one is positive, so an absent rx with ry=4
        // gives rx=4; both zero stay zero.
        if (rect.getRx() == 0 && rect.getRy() > 0) {
            rect.setRx(rect.getRy());
        }
        if (rect.getRy() == 0 && rect.getRx() > 0) {
            rect.setRy(rect.getRx());
        }
    }
}
