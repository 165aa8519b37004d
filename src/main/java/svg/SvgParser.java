package svg;

import app.svg.AudioElement;
import app.svg.CircleElement;
import app.svg.EllipseElement;
import app.svg.PolygonShape;
import app.svg.PolylineShape;
import app.svg.RectShape;
import app.svg.SvgContainer;
import app.svg.SvgElement;
import app.svg.SvgGroup;
import app.svg.SvgImage;
import app.svg.SvgLine;
import app.svg.SvgPath;
import app.svg.TextArea;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析应用层传递过来的被序列化为String的SVG数据，将其解析为SVG数据形式
 */

public abstract class SvgParser extends ParserBase {
    /**
     * 提供外部接口用来解析SVGString
     * @param xmlString 用于解析的SVGString
     * @return SvgContainer的对象
     */
    public static SvgContainer parseSvgString(String xmlString) throws
            UnsupportedEncodingException, XmlPullParserException, IOException {
        // The bytes are UTF-8, and parseSvgStream always tells the parser utf-8, so both sides
        // agree.
        InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF8"));
        return SvgParser.parseSvgStream(is);
    }

    /**
     * 提供外部接口来解析SVGStream
     * @param is 用于解析的SVGStream
     * @return SvgContainer的对象
     */
    public static SvgContainer parseSvgStream(InputStream is) throws
            XmlPullParserException, IOException {
        //创建用于返回的根节点
        SvgContainer container = new SvgContainer();

        // A default factory is not namespace aware, so prefixed attribute names are matched by
        // their literal text.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // gContainer is the parent for new elements, and null means they go on the root container.
        // A g start tag makes the new group the parent, and its end tag restores the group's parent.
        SvgGroup current = null;
        SvgGroup gContainer = null;
        parser.setInput(is, "utf-8");

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Tag names are matched case-sensitively, so "textArea" must be spelled
                    // exactly. Unknown tags add nothing, but their child tags are still visited.
                    name = parser.getName();
                    //解析SVG文件的长宽，方便接口层创建画布
                    if ("svg".equals(name)) {//解析svg的宽高，用于创建画布
                        // width and height are required. A missing value, or a non-numeric one
                        // such as "100px", throws out of this method.
                        container.setOffsetX(ParserBase.getFloatAttribute(parser, "width"));
                        container.setOffsetY(ParserBase.getFloatAttribute(parser, "height"));
                    } else if ("path".equals(name)) {
                        // Each shape is parsed from the attributes of its start tag, attached to
                        // the current group or the root, then finished.
                        SvgPath p = new SvgPath();
                        PathParser.parsePath(parser, p);

                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(p);
                        } else {
                            gContainer.getChildren().add(p);
                            p.setParent(gContainer);
                        }
                        p.finishParsing();
                    } else if ("rect".equals(name)) {
                        RectShape r = new RectShape();
                        RectParser.parseRect(parser, r);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(r);
                        } else {
                            gContainer.getChildren().add(r);
                            r.setParent(gContainer);
                        }
                        r.finishParsing();
                    } else if ("circle".equals(name)) {
                        CircleElement circle = new CircleElement();
                        CircleParser.parseCircle(parser, circle);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(circle);
                        } else {
                            gContainer.getChildren().add(circle);
                            circle.setParent(gContainer);
                        }
                        circle.finishParsing();
                    } else if ("ellipse".equals(name)) {
                        EllipseElement ellipse = new EllipseElement();
                        EllipseParser.parseEllipse(parser, ellipse);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(ellipse);
                        } else {
                            gContainer.getChildren().add(ellipse);
                            ellipse.setParent(gContainer);
                        }
                        ellipse.finishParsing();
                    } else if ("line".equals(name)) {
                        SvgLine line = new SvgLine();
                        LineParser.parseLine(parser, line);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(line);
                        } else {
                            gContainer.getChildren().add(line);
                            line.setParent(gContainer);
                        }
                        line.finishParsing();
                    } else if ("polyline".equals(name)) {
                        PolylineShape polyline = new PolylineShape();
                        PolylineParser.parsePolyline(parser, polyline);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(polyline);
                        } else {
                            gContainer.getChildren().add(polyline);
                            polyline.setParent(gContainer);
                        }
                        polyline.finishParsing();
                    } else if ("polygon".equals(name)) {
                        PolygonShape polygon = new PolygonShape();
                        PolygonParser.parsePolygon(parser, polygon);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(polygon);
                        } else {
                            gContainer.getChildren().add(polygon);
                            polygon.setParent(gContainer);
                        }
                        polygon.finishParsing();
                    } else if ("textArea".equals(name)) {
                        TextArea t = new TextArea();
                        // parseText reads the element text and leaves the parser on the end tag.
                        // The next() at the bottom of the loop moves past it.
                        TextParser.parseText(parser, t);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(t);
                        } else {
                            gContainer.getChildren().add(t);
                            t.setParent(gContainer);
                        }
                        t.finishParsing();
                    } else if ("image".equals(name)) {
                        SvgImage image = new SvgImage();
                        ImageParser.parseImage(parser, image);
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(image);
                        } else {
                            gContainer.getChildren().add(image);
                            image.setParent(gContainer);
                        }
                        image.finishParsing();
                    } else if ("audio".equals(name)) {
                        AudioElement audio = new AudioElement();
                        AudioParser.parseAudio(parser, audio);
                        // Audio is finished before it is attached, while the other elements are
                        // attached first.
                        audio.finishParsing();
                        // If we don't have a parent, set this as the root element.
                        if (gContainer == null) {
                            container.addChild(audio);
                        } else {
                            gContainer.getChildren().add(audio);
                            audio.setParent(gContainer);
                        }
                    } else if ("g".equals(name)) {
                        //开始创建SvgGroup，获取其容器、transform属性，与其他同意属性，并将其添加入根节点内
                        current = new SvgGroup();
                        // The group's attributes and transform are read before the group is
                        // attached to its parent.
                        TransformParser.parseTransform(parser, current);
                        if (gContainer == null) {
                            container.addChild(current);
                        } else {
                            gContainer.getChildren().add(current);
                            current.setParent(gContainer);
                        }
                        // The children list is assigned after attachment and before any child
                        // arrives. Later elements are added to it through gContainer.
                        current.setChildren(new ArrayList<SvgElement>());
                        current.finishParsing();
                        // From here on, new elements go into this group, including later g
                        // elements.
                        gContainer = current;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Leaving a group: later elements go to its parent, or to the root.
                    if ("g".equals(parser.getName()) && gContainer != null) {
                        gContainer = gContainer.getParent();
                    }
                    break;
            }
            // next() also reports end tags and text, but only start tags create elements.
            eventType = parser.next();
        }

        return container;
    }
}
