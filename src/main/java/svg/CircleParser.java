/*
 * Fills a circle element from the current start tag: common attributes through ElementParser, then
 * centre and radius.
 */
package svg;

import app.svg.CircleElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理CIRCLE标签的SvgCircle的创建
 */

public abstract class CircleParser extends ParserBase {
    public static void parseCircle(XmlPullParser parser, CircleElement circle) {
        ElementParser.parseCommon(parser, circle);
        // Each missing coordinate or radius becomes 0.
        circle.setCx(ParserBase.getFloatAttributeOrZero(parser, "cx"));
        circle.setCy(ParserBase.getFloatAttributeOrZero(parser, "cy"));
        circle.setR(ParserBase.getFloatAttributeOrZero(parser, "r"));
    }
}
