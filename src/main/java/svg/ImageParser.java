/*
 * Fills an image element: common attributes, position, size, file name and local path, then walks
 * the transform attribute to shift the position and set a rotation about the image's centre.
 */
package svg;

import android.graphics.PointF;

import app.svg.SvgImage;

import org.xmlpull.v1.XmlPullParser;

/**
 * Image标签用来处理svg文档的Image内部的Image
 */

public abstract class ImageParser extends ParserBase {
    public static void parseImage(XmlPullParser parser, SvgImage i) {
        ElementParser.parseCommon(parser, i);

        //获取SvgImage的位置绝对坐标，便于后面在画布上绘制
        i.setImageX(ParserBase.getFloatAttributeOrZero(parser, "x"));
        i.setImageY(ParserBase.getFloatAttributeOrZero(parser, "y"));
        i.setImageWidth(ParserBase.getFloatAttributeOrZero(parser, "width"));
        i.setImageHeight(ParserBase.getFloatAttributeOrZero(parser, "height"));
        // xlink:href is preferred; plain href is only read when it is absent.
        i.setFileName(ParserBase.getAttribute(parser, "xlink:href"));
        if (i.getFileName() == null)
            i.setFileName(ParserBase.getAttribute(parser, "href"));
        i.setFilePath(ParserBase.getAttribute(parser, "localLink"));

        //获取transform并进行拆分解析
        String transform = ParserBase.getAttribute(parser, "transform");
        String[] transformArray;
        String[] tmpArray;
        if (transform!=null) {
            // Spaces are removed and the string is cut at each closing parenthesis, so
            // "transform(10,5) rotate(30)" yields "transform(10,5" and "rotate(30".
            transformArray = transform.replace(" ","").split("\\)");
            for (String elem : transformArray) {
                if (elem.startsWith("transform(")) {
                    tmpArray = elem.replace("transform(","")
                            .replace(")","").split(",");
                    if (tmpArray.length == 2) {//根据传入数据个数的不同而解析不同的值
                        // Offsets add to the x and y read above and must be integers; with x=3,
                        // "transform(10,5" makes x 13 and adds 5 to y.
                        i.setImageX(i.getImageX()+Integer.parseInt(tmpArray[0]));
                        i.setImageY(i.getImageY()+Integer.parseInt(tmpArray[1]));
                    } else if (tmpArray.length == 1) {
                        // A single value shifts only x.
                        i.setImageX(i.getImageX()+Integer.parseInt(tmpArray[0]));
                    }
                } else if (elem.startsWith("scaleTo(")) {

                } else if (elem.startsWith("rotate")) {
                    tmpArray = elem.replace("rotate(","")
                            .replace(")","").split(",");
                    //Compute the rotation center, define it using Android coordinates
                    i.setRotationCenter(new PointF(i.getImageX()+i.getImageWidth()/2,
                            i.getImageY()+i.getImageHeight()/2));
                    // The angle is truncated to an int, so 30.7 becomes 30.
                    if (tmpArray.length >= 1)
                        i.setRotation((int)Float.parseFloat(tmpArray[0]));
                }
            }
        }
    }
}
