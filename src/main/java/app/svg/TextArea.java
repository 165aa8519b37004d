/*
 * Represents a rectangular SVG text box: origin, size, font attributes and text, plus a layout
 * alignment derived from the text-align string. getTagBody writes it as a <textArea> tag built
 * from the geometry fields, getStyleString and any leftover attributes. Drawing first runs
 * applyPaint to configure the shared TextPaint, then lays the text out with StaticLayout at the
 * box width: an optional outline pass, then a fill pass. Geometry changes are followed by
 * updatePath, and applyScale and translate also push the new geometry to innerElement, which
 * invalidate replaces with a fresh TextAreaHandle.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import app.annotation.DrawStyle;
import app.annotation.TextTagData;
import app.annotation.ToolType;

/**
 * The geometry and font fields are package-private, so TextAreaHandle reads and writes them
 * directly.
 */
public class TextArea extends SvgElement {

	
    /*
     * x: x-origin coordinate of block, top-left
     * y: y-origin coordinate of block, top-left
     * w: width of text box
     * h: height of text box
     */
    float originX, originY, boxWidth, boxHeight;

    /*
     * font family
     */
    String fontFamily = null;

    /*
     * text align
     */
    String textAlign = null;

    /*
     * font weight
     */
    String fontWeight = null;

    /*
     * font style
     */
    String fontStyle = null;

    /*
     * font size
     */
    float fontSize;
    /*
     * text content
     */
    String text = null;

    @Override
    public Object clone() {
        return super.clone();
    }

    /**
     * ts must be a TextArea or the cast throws ClassCastException. The base copy runs first, then
     * geometry, font strings, size, text and vertical centering are copied; strings are shared as
     * immutable references.
     */
    public void copyFrom(SvgElement ts) {
        super.copyFrom(ts);
        TextArea t = (TextArea) ts;
        this.originX = t.originX;
        this.originY = t.originY;
        this.boxWidth = t.boxWidth;
        this.boxHeight = t.boxHeight;
        if (t.fontFamily == null)
            this.fontFamily = null;
        else this.fontFamily = t.fontFamily;
        this.textAlign = t.textAlign;
        this.fontWeight = t.fontWeight;
        this.fontStyle = t.fontStyle;
        this.fontSize = t.fontSize;
        this.text = t.text;
        this.verticalCenter = t.verticalCenter;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgText;
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public float getBoxHeight() {
        return boxHeight;
    }

    public float getBoxWidth() {
        return boxWidth;
    }

    public void setBoxHeight(float boxHeight) {
        this.boxHeight = boxHeight;
    }

    public void setBoxWidth(float h) {
        this.boxWidth = h;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * Alignment handed to StaticLayout in draw. Only setTextAlign changes it, so it starts as
     * ALIGN_NORMAL.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    public String getTextAlign() {
        return textAlign;
    }

    /**
     * null is stored as "start". "start" maps to ALIGN_NORMAL, "center" to ALIGN_CENTER, and
     * "right" or "end" (any case for end) to ALIGN_OPPOSITE. Any other value, such as "left", is
     * stored as a string but leaves the previous alignment in place.
     */
    public void setTextAlign(String s) {
        this.textAlign = s;
        if (textAlign == null)
            textAlign = "start";
        if (textAlign == null)
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        else if (textAlign.equals("start"))
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        else if (textAlign.equals("center"))
            this.alignment = Layout.Alignment.ALIGN_CENTER;
        else if (textAlign.equals("right"))
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        else if (textAlign.equalsIgnoreCase("end"))
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
    }

    public void setFontStyle(String s) {
        this.fontStyle = s;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontWeight(String s) {
        this.fontWeight = s;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public float getFontSize() {
        // A size at or below zero, such as one copied or scaled in without the setter, reads as
        // 13, so the paint and style string do not get a zero size.
        return fontSize <= 0 ? 13 : fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        // Zero or negative input is stored as 20.
        if (fontSize <= 0)
            this.fontSize = 20;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Keeps unset font fields from printing as "null" in the style string.
     */
    private String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String getStyleString() {
        StringBuffer sb = new StringBuffer();
        String stroke = "none";
        // The stroke stays "none" unless the width is positive and a stroke color is set that is
        // not Integer.MIN_VALUE, which applyTextTagData also treats as no color.
        if (this.getStrokeWidth() > 0 && this.getStroke() != null && this.getStroke().intValue() != Integer.MIN_VALUE)
            stroke = SvgElement.Style.colorToCss(this.getStroke());
        // Fill is never null because getFill defaults to black. Opacity 255 prints as
        // stroke-opacity:1.000000. The font size goes through getFontSize and an int cast, so a
        // stored 0 prints as font-size:13 and 12.8 prints as 12.
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-width:%s;stroke-opacity:%f;" +
                        "font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
                Style.colorToCss(this.getFill()), stroke, this.getStrokeWidth() + "px",
               (float) this.getOpacity()/255f, orEmpty(getFontFamily()), orEmpty(getFontWeight()),
                orEmpty(getFontStyle()), (int) getFontSize(),
                orEmpty(getTextAlign())
        ));
        return sb.toString();
    }

    /**
     * Emits the element's remaining attributes. Each pair is followed by a space and only the
     * first also gets a leading one, so {rx=5} gives " rx=\"5\" ". Values are XML-escaped, and the
     * order follows the map's iteration order.
     */
    public String extraAttributes() {
        if (this.attributes == null || this.attributes.size() == 0)
            return "";
        // These keys are removed from the stored map itself, because getTagBody writes x, y, width
        // and height from the fields; after the first call they are gone for good.
        this.attributes.remove("x");
        this.attributes.remove("y");
        this.attributes.remove("width");
        this.attributes.remove("height");

        // Returns early when only the geometry keys were present.
        if (this.attributes.size() == 0)
            return "";

        Boolean first = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> it : this.attributes.entrySet()) {
            String key = it.getKey();
            String value = it.getValue();
            if (first) {
                first = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, StringEscapeUtils.escapeXml(value)));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, StringEscapeUtils.escapeXml(value)));
            }
        }
        return sb.toString();
    }

    @Override
    public String getTagBody() {
        StringBuffer sb = new StringBuffer();
        // The int casts truncate the geometry, so originX 10.7 prints as x="10".
        sb.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ",
                (int) originX, (int) originY, (int) boxWidth, (int) boxHeight));
        sb.append(this.getStyleString());

        String temp = this.extraAttributes();
        if (temp.length() > 0)
            sb.append(" ").append(temp);
        sb.append(">");
        temp = getText();
        // Null or empty text gives an empty element body. Otherwise the text is XML-escaped so
        // characters such as < and & stay valid markup.
        if (!TextUtils.isEmpty(temp))
            sb.append(StringEscapeUtils.escapeXml(temp));
        sb.append("</textArea>");
        return sb.toString();
    }

    @Override
    public void updatePath() {
        // Reuses the existing Path via rewind instead of allocating a new one on each geometry
        // change.
        if (this.path == null)
            this.path = new Path();
        else
            this.path.rewind();
        // Traces the box from the origin to the opposite corner; draw treats an empty path as
        // nothing to draw.
        this.path.addRect(originX, originY, originX + boxWidth,
                originY + boxHeight, Path.Direction.CCW);
        this.setPath(path);
    }

    protected Paint fillPaint;
    protected Paint strokePaint;

    /**
     * Created and configured by applyPaint and kept between draws. draw changes its style and
     * color on each pass, so every pass sets them explicitly.
     */
    protected TextPaint textPaint;

    /**
     * The comparison ignores case, so the "bold" written by applyTextTagData matches, while
     * numeric weights never count as bold.
     */
    public boolean isBold() {
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    /**
     * Recomputed by every applyPaint call. It is true only when a stroke color is set and the
     * stroke width is positive.
     */
    private boolean hasStroke;

    @Override
    public void draw(Canvas canvas) {
        // Must run before anything is measured, because it creates textPaint and refreshes
        // hasStroke.
        this.applyPaint();
        if (!this.isRenderable()) return;

        // if no width
        if (this.boxWidth <= 0) return;

        // if no text is specified
        if (TextUtils.isEmpty(this.text)) return;

        if (this.path == null)
            this.updatePath();
        if (this.path.isEmpty())
            return;

        Rect rc = new Rect();
        // rc holds the ink bounds of the whole string on one line. Its height drives vertical
        // centering: a box 40 high with text 12 high shifts the layout down by 14.
        textPaint.getTextBounds(text, 0, text.length(), rc);
        float txtWidth = textPaint.measureText(this.text);
        float tempY = this.originY;
        if (this.verticalCenter)
            tempY += (boxHeight - rc.height()) / 2f;

        float realWidth = this.boxWidth;
        // With autoWidth the layout width follows the measured text plus 5 pixels instead of
        // boxWidth.
        if (this.autoWidth)
            realWidth = txtWidth + 5;

        String shownText = text;

        // Drops one character at a time, appends "..." and re-measures until the text fits. If
        // "Hello" is too wide but "Hel..." fits, "Hel..." is shown. At length 0 the loop stops
        // with "..." alone even if that is still wider.
        if (truncate && txtWidth > realWidth  ) {
            int len = shownText.length();

            while (txtWidth > realWidth && len > 0) {
                --len;
                shownText = text.substring(0, len) + "...";
                txtWidth = textPaint.measureText(shownText);
            }
        }

        // The outline pass draws first so the fill pass covers the glyph interiors. Both passes
        // use the same width and alignment, so their lines wrap identically.
        if (hasStroke) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(getStrokeWidth());
            textPaint.setColor(getStroke());
            StaticLayout strokeLayout = new StaticLayout(shownText, textPaint, (int) realWidth, this.alignment,
                    1.0f, 0.0f, true);

            canvas.save();
            canvas.translate(originX, tempY);
            strokeLayout.draw(canvas);
            canvas.restore();
        }


        // draw fill
        canvas.save();
        // Style and color are reset because the stroke pass left textPaint in STROKE mode with the
        // stroke color.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getFill());

        // Wraps at the int-truncated width with a line spacing multiplier of 1, no extra spacing,
        // and font padding included.
        StaticLayout fillLayout = new StaticLayout(shownText, textPaint, (int) realWidth, this.alignment,
                1.0f, 0.0f, true);

        // Places the layout's top-left at the origin, moved down when vertical centering is on.
        canvas.translate(originX, tempY);
        fillLayout.draw(canvas);
        canvas.restore();
    }

    protected void applyPaint() {
        if (this.textPaint == null) {
            this.textPaint = new TextPaint();
        }
        int style = -1;
        if (this.isBold() && this.isItalic())
            style = Typeface.BOLD_ITALIC;
        else if (this.isBold())
            style = Typeface.BOLD;
        else if (this.isItalic())
            style = Typeface.ITALIC;
        else style = Typeface.NORMAL;

        // Cleared first, so an outline removed since the last draw is no longer drawn.
        hasStroke = false;
        Integer clr = this.getFill();
        if (clr == null)
            clr = getStroke();
        if (clr != null)
            this.textPaint.setColor(clr);

        if (this.getStroke() != null && this.getStrokeWidth() > 0) {
            hasStroke = true;
        }

        // With a named family, fake bold and a -0.25 skew are also applied so bold and italic show
        // even when the family has no such face. Without a family, the default typeface carries
        // the style and both effects are switched off, undoing any left from an earlier call.
        if (this.fontFamily != null && !this.fontFamily.equals("")) {
            Typeface typeface = Typeface.create(fontFamily, style);
            this.textPaint.setTypeface(typeface);
            this.textPaint.setFakeBoldText(this.isBold());
            this.textPaint.setTextSkewX(this.isItalic() ? -0.25f : 0);
        }else {
            this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,style));
            this.textPaint.setFakeBoldText(false);
            this.textPaint.setTextSkewX(0);
        }

        // Uses getFontSize, so a stored size of zero or less draws at 13.
        this.textPaint.setTextSize(this.getFontSize());
        this.textPaint.setAntiAlias(true);
    }

    // keeps the linked handle's geometry and font size in step with this element
    private void syncLinked() {
        // Passes the raw fontSize; the handle's setter turns a value of zero or less into 20.
        if (this.innerElement != null) {
            this.innerElement.setOriginX(originX);
            this.innerElement.setOriginY(originY);
            this.innerElement.setBoxWidth(boxWidth);
            this.innerElement.setBoxHeight(boxHeight);
            this.innerElement.setFontSize(fontSize);
        }
    }

    @Override
    public void applyScale(float scale) {
        super.applyScale(scale);

        // Scales about the canvas origin: scale 2 turns origin (10, 20), box 100×30 and size 12
        // into (20, 40), 200×60 and size 24. The path is then rebuilt and the handle synced.
        this.originX *= scale;
        this.originY *= scale;
        this.boxWidth *= scale;
        this.boxHeight *= scale;
        this.fontSize *= scale;

        this.updatePath();
        this.syncLinked();
    }

    @Override
    public void translate(float dx, float dy) {
        // Only the origin moves; size and font stay the same, and the path and handle follow.
        this.originX += dx;
        this.originY += dy;
        this.updatePath();
        this.syncLinked();
    }

    /**
     * Corner radius of the rounded background drawn by render and drawBackground.
     */
    protected int cornerRadius = 20;

    protected Paint getFillPaint() {
        // Created once. The stroke width is captured at that moment, and the grey fill at alpha 64
        // (about a quarter opaque) is not changed later.
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setStrokeWidth(this.getStrokeWidth());
            fillPaint.setColor(Color.GRAY);
            fillPaint.setAlpha(64);
        }

        return fillPaint;
    }

    @Override
    public void render(Canvas canvas) {
        // The background goes first so the text draws over it.
        canvas.drawRoundRect(this.getBounds(), cornerRadius, cornerRadius, this.getFillPaint());
        draw(canvas);
    }

    /**
     * Outlines the area while it is being edited.
     */
    public void drawEditFrame(Canvas canvas) {
        // A new Paint is made on each call and draws a 2-pixel blue outline on the bounds.
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.BLUE);
        frame.setStrokeWidth(2);
        canvas.drawRect(this.getBounds(), frame);
    }

    public void drawBackground(Canvas canvas) {
        // Rebuilds the path from the current origin and size before the bounds are read.
        updatePath();
        canvas.drawRoundRect(this.getBounds(), cornerRadius, cornerRadius, this.getFillPaint());
    }

    @Override
    public boolean isInteractive() {
        // Null or empty text makes the element non-interactive.
        return !TextUtils.isEmpty(this.getText());
    }

    @Override
    public ToolType getKind() {
        return ToolType.Text;
    }

    private boolean verticalCenter = false;

    public void setVerticalCenter(boolean center) {
        this.verticalCenter = center;
    }

    /**
     * autoWidth sizes the layout to the text, and truncate shortens text wider than the layout
     * with "..." in draw. Both start off here; TextAreaHandle turns truncate on.
     */
    protected boolean autoWidth = false, truncate = false;

    /**
     * Sets all attributes for this element from the given text tag data.
     *
     * @param data
     */
    public void applyTextTagData(TextTagData data) {
        this.setFill(data.fontColor);
        // A null outline color and Integer.MIN_VALUE both mean no stroke.
        if (data.outlineColor != null && data.outlineColor.intValue() != Integer.MIN_VALUE)
            this.setStroke(data.outlineColor);
        else this.setStroke(null);
        // Writes words that isBold and isItalic recognize.
        this.setFontWeight(data.bold ? "bold" : "normal");
        this.setFontStyle(data.italic ? "italic" : "normal");
        // setFontSize stores 20 for a size of zero or less, and setTextAlign stores "start" for a
        // null align.
        this.setFontSize(data.fontSize);
        this.setFontFamily(data.fontName);
        this.setTextAlign(data.align);
        this.setStrokeWidth(data.outlineWidth);
    }

    @Override
    public Integer getFill() {
        // An unset fill reads as black, so the style string and fill pass always have a color.
        return super.getFill() == null ? Color.BLACK : super.getFill();
    }

    public TextLabel toTextLabel() {
        // Builds a fresh instance and copies this element's state into it through that instance's
        // copyFrom; toPlainText does the same for SignBox.
        TextLabel tl = new TextLabel();
        tl.copyFrom(this);
        return tl;
    }

    public SignBox toPlainText() {
        SignBox st = new SignBox();
        st.copyFrom(this);
        return st;
    }

    /**
     * Replaces innerElement with a new handle on every call. The handle is non-editable,
     * top-aligned, start-aligned, grey-filled and has no stroke.
     */
    @Override
    public void invalidate() {
        // The handle keeps this element as its target. Its raw font size is passed on, so a size
        // of zero or less becomes 20.
        TextAreaHandle th = new TextAreaHandle(this);
        // Overrides the vertical centering that the handle's constructor turns on.
        th.setVerticalCenter(false);
        th.setEditable(false);

        th.setFontSize(fontSize);

        th.setOriginX(this.originX);
        th.setOriginY(this.originY);
        th.setBoxWidth(this.boxWidth);
        th.setBoxHeight(this.boxHeight);

        th.setTextAlign("start");
        th.updatePath();

        th.setFill( Color.parseColor("#646466"));
        // A zero stroke width keeps hasStroke false, so the handle text gets no outline pass.
        th.setStrokeWidth(0);

        // The placeholder label of the layer, as SvgImage.invalidate sets it.
        switch (this.getLayer()) {
            case 90:
                th.setText(DrawStyle.getInstance().getTextFieldLabel());
                break;
            case 80:
                th.setText(DrawStyle.getInstance().getDateFieldLabel());
                break;
            // Other layers leave the handle text unset, so its text pass returns early and only
            // its box is drawn.
            default:
                break;
        }
        this.innerElement = th;
    }
}
