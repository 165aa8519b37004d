/*
 * Fills a line element from the current start tag: common attributes through ElementParser, then
 * both endpoints.
 */
package svg;

import app.svg.SvgLine;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理LINE标签 的SvgLine的创建
 */

public abstract class LineParser extends ParserBase {
    public static void parseLine(XmlPullParser parser, SvgLine line) {
        ElementParser.parseCommon(parser, line);
        // Any missing endpoint coordinate becomes 0, so a bare line tag runs from (0,0) to (0,0).
        line.setX1(ParserBase.getFloatAttributeOrZero(parser, "x1"));
        line.setY1(ParserBase.getFloatAttributeOrZero(parser, "y1"));
        line.setX2(ParserBase.getFloatAttributeOrZero(parser, "x2"));
        line.setY2(ParserBase.getFloatAttributeOrZero(parser, "y2"));
    }
}
