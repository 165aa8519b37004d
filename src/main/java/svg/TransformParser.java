/*
 * Fills a group from its start tag: common attributes, then the transform attribute is split into
 * entries that set scale, rotation and offset.
 */
package svg;

import android.graphics.PointF;

import app.svg.SvgGroup;

import org.xmlpull.v1.XmlPullParser;

/**
 * Transform标签用来解析g标签内的transform属性
 */

public abstract class TransformParser extends ParserBase {
    public static void parseTransform(XmlPullParser parser,SvgGroup g) {
        //需要获取Identifier，Style，Attributes等SvgGroup父类已设置的属性
        ElementParser.parseCommon(parser, g);

        //获取transform并进行拆分解析
        String transform = ParserBase.getAttribute(parser, "transform");
        String[] transformArray;
        String[] tmpArray;
        if (transform!=null) {
            // Spaces are removed and the string is cut at each ")", so "scale(2)rotate(45,10,20)"
            // gives "scale(2" and "rotate(45,10,20".
            transformArray = transform.replace(" ","").split("\\)");
            for (String elem : transformArray) {
                // transform( entries are matched but change nothing on the group.
                if (elem.startsWith("transform(")) {

                } else if (elem.startsWith("scale(")) {
                    tmpArray = elem.replace("scale(","")
                            .replace(")","").split(",");
                    if (tmpArray.length >= 1)
                        g.setScale(Float.parseFloat(tmpArray[0]));
                    else
                        g.setScale(0);
                } else if (elem.startsWith("rotate")) {
                    tmpArray = elem.replace("rotate(","")
                            .replace(")","").split(",");
                    if (tmpArray.length >= 1)
                        g.setRotation(Float.parseFloat(tmpArray[0]));
                    else
                        g.setRotation(0);
                    // The second and third rotate values become the offset, truncated, so
                    // rotate(45,10.7,20) gives an offset of (10,20); with fewer values the offset
                    // resets to (0,0).
                    if (tmpArray.length >= 3)
                        g.setOffset(new PointF((int)Float.parseFloat(tmpArray[1]),
                                (int)Float.parseFloat(tmpArray[2])));
                    else
                        g.setOffset(new PointF(0, 0));
                }
            }
        }

    }
}
