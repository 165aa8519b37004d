/*
 * Fills an ellipse element from the current start tag: common attributes through ElementParser,
 * then the centre and both radii.
 */
package svg;

import app.svg.EllipseElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理ELLIPSE标签的SvgEllipse的创建
 */

public abstract class EllipseParser extends ParserBase {
    public static void parseEllipse(XmlPullParser parser, EllipseElement ellipse) {
        ElementParser.parseCommon(parser, ellipse);
        ellipse.setCx(ParserBase.getFloatAttributeOrZero(parser, "cx"));
        ellipse.setCy(ParserBase.getFloatAttributeOrZero(parser, "cy"));
        // Missing radii become 0; unlike RectParser, one radius is not copied into the other.
        ellipse.setRx(ParserBase.getFloatAttributeOrZero(parser, "rx"));
        ellipse.setRy(ParserBase.getFloatAttributeOrZero(parser, "ry"));
    }
}
