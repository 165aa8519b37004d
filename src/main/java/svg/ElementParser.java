/*
 * Copies what every element shares from the parser's current start tag: id and style go onto the
 * element, stroke declarations from its style become opacity, width and cap, and other attributes
 * land in a map. Each shape parser here calls parseCommon first, so later steps can rely on the
 * style.
 */
package svg;

import android.graphics.Paint;

import com.belrazo.util.Log;

import app.svg.SvgElement;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析类公共方法实现,仅支持.xml下的基本属性的解析
 */

public abstract class ElementParser extends ParserBase {
    private static final String TAG = "ElementParser";

    public static void parseCommon(XmlPullParser parser, SvgElement svgElement) {
        /**
         * Get the element id
         */
        String id = ParserBase.getAttribute(parser, "id");

        /**
         * Get the element style
         */
        String style = ParserBase.getAttribute(parser, "style");

        svgElement.setElementId(id);
        svgElement.setStyleString(style);

        // The style is read back after setStyleString; when it is null the stroke settings are
        // left untouched.
        SvgElement.Style s = svgElement.getStyle();
        if (s != null) {
            // A parse error, such as a non-numeric width, is logged and skips the remaining style
            // steps, but the attribute copy below still runs.
            try {
                //解析opacity
                String opacity = s.getDeclaration("stroke-opacity");
                // The literal ${stroke-opacity} placeholder is skipped; otherwise 0..1 scales to
                // 0..255, so 0.5 gives 127.
                if (opacity != null && !opacity.equals("${stroke-opacity}")) {
                    svgElement.setOpacity((int) (Float.parseFloat(opacity) * 255));
                }
                //解析stroke-width
                String strokeWidth = s.getDeclaration("stroke-width");
                if (strokeWidth != null) {
                    // "2.5px" becomes 2.5 and truncates to 2; without a stroke-width the width is
                    // forced to 0.
                    strokeWidth = strokeWidth.toLowerCase().replaceAll("px", "");
                    svgElement.setStrokeWidth((int) Float.parseFloat(strokeWidth));
                } else {
                    svgElement.setStrokeWidth(0);
                }
                //Stroke
                String stroke = s.getDeclaration("stroke");
                if (stroke != null) {
                    stroke = stroke.toLowerCase();
                    // stroke:none overrides any width read above, so these two steps must stay in
                    // this order.
                    if (stroke.equals("none"))
                        svgElement.setStrokeWidth(0);
                }
                //解析stroke-linecap
                String strokeLineCap = s.getDeclaration("stroke-linecap");
                if (strokeLineCap != null) {
                    // Only round and butt change the cap; other values keep the current one.
                    if (strokeLineCap.equalsIgnoreCase("round")) {
                        svgElement.setStrokeCap(Paint.Cap.ROUND);
                    } else if (strokeLineCap.equalsIgnoreCase("butt")) {
                        svgElement.setStrokeCap(Paint.Cap.BUTT);
                    }
                }
            } catch (Exception e) {
                //There was an exception, but we continue reading values.
                Log.e(TAG, "Error when parse svg", e);
            }
        }

        try {
            //Create HashTable from parser values
            int length = parser.getAttributeCount();
            Map<String, String> attributes = new HashMap<>();

            for (int i = 0; i < length; i++) {
                String name = parser.getAttributeName(i);

                // id and style are left out because they were stored above; names compare
                // case-insensitively.
                if (name != null && !name.equalsIgnoreCase("id")
                        && !name.equalsIgnoreCase("style")) {
                    attributes.put(name, parser.getAttributeValue(i));
                }
            }

            svgElement.setAttributes(attributes);

        } catch (Exception ex) {
        }
    }
}
