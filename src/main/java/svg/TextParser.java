/*
 * Fills a text area: common attributes, box position and size, font and colour settings from the
 * parsed style, then the element's text content.
 */
package svg;

import app.svg.SvgElement;
import app.svg.TextArea;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 处理textArea标签的TextArea的创建
 */

public abstract class TextParser extends ParserBase {
    public static void parseText(XmlPullParser parser, TextArea t) {
        ElementParser.parseCommon(parser, t);

        t.setOriginX(ParserBase.getFloatAttributeOrZero(parser, "x"));
        t.setOriginY(ParserBase.getFloatAttributeOrZero(parser, "y"));
        t.setBoxWidth(ParserBase.getFloatAttributeOrZero(parser, "width"));
        t.setBoxHeight(ParserBase.getFloatAttributeOrZero(parser, "height"));

        SvgElement.Style s = t.getStyle();
        t.setFontFamily(s.getDeclaration("font-family"));
        t.setFontWeight(s.getDeclaration("font-weight"));
        t.setTextAlign(s.getDeclaration("text-align"));
        t.setFontStyle(s.getDeclaration("font-style"));
        if (s.getDeclaration("font-size") != null) {
            String tmp = s.getDeclaration("font-size");
            // "16px" becomes 16; values such as "1.5em" or "12.5" fail integer parsing and fall
            // back to 12. When font-size is absent, setFontSize is not called.
            if (tmp.endsWith("px"))
                tmp = tmp.substring(0, tmp.length() - 2);
            try {
                t.setFontSize(Integer.parseInt(tmp));
            }catch (NumberFormatException ne) {
                //字体大小无法解析为整数时，直接设为12
                t.setFontSize(12);
            }
        }
        t.setFill(s.getColor("fill"));
        t.setStroke(s.getColor("stroke"));

        String text = null;
        try {
            // nextText reads text up to the closing tag and leaves the parser on that end tag; on
            // failure the stack trace is printed and the text stays null.
            text = parser.nextText();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        t.setText(text);
    }
}
