package app.annotation;

import android.graphics.RectF;

import binder.entity.Person;

import java.util.Map;

public class DrawStyle {

    /**
     * reset() reads indices 2, 3 and 6, so reordering or shortening this array changes the
     * defaults.
     */
    public final static int[] colorPalette = new int[]{
            -14671840, -13421722,
            -65536, -16750882,
            -26368, -16724992,
            -256,
    };

    /**
     * Created once at class load, and the private constructor blocks others, so every setter
     * changes state for all callers.
     */
    private static DrawStyle instance = new DrawStyle();

    public static DrawStyle getInstance() {
        return instance;
    }

    private int alpha = 0;

    private ToolType tool = ToolType.None;

    private int thickness;

    private int opacity;

    private int color;

    private int fillColor;

    private Person defaultFont;
    private String fontName;
    private int textColor;
    private int fontSize;

    private String fontStyle;
    private String fontFamily;
    private String textAlign;
    private String verticalAlign;
    private Person font;
    private float lineSpacing;
    private String text;
    private float lineWidth;
    private String hint;
    private String label;

    private float scale;

    private RectF bounds;

    private boolean dirty = false;

    private Map flags;

    private Map fonts;

    /**
     * default parameter for pens, text and shapes
     */

    private DrawStyle() {
        reset();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Person getDefaultFont() {
        return defaultFont;
    }

    public void setTool(ToolType tool) {
        this.tool = tool;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void reset() {
        setOpacity(4);
        setTool(ToolType.None);

        int[] palette = DrawStyle.colorPalette;

        setThickness(palette[3]);
        setColor(palette[2]);
        setFillColor(9);

        setFontName("SANS_SERIF");
        setFontSize(19);
        setTextColor(palette[6]);
        dirty = false;

    }

    public int getAlpha() {
        return alpha;
    }

    public Person getFont() {
        return font;
    }

    public void setFont(Person font) {
        this.font = font;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public String getText() {
        return text;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns false when flags is unset or has no key; a key mapped to null throws
     * NullPointerException on unboxing, and a non-Boolean value fails the cast.
     */
    public boolean isFlagSet(String flagName) {
        Boolean flag = false;
        if (flags != null && flags.containsKey(flagName)) {
            flag = (Boolean) flags.get(flagName);
        }
        return flag;
    }

    /**
     * Returns null when fonts is unset or has no entry for the name.
     */
    public Person getFontByName(String fontName) {
        Person result = null;
        if (fonts != null && fonts.containsKey(fontName)) {
            result = (Person) fonts.get(fontName);
        }
        return result;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * The permission mode: 0 annotate, 1 and 4 prepare sign fields, 2 sign, 3 read only.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * The owner of the document.
     */
    public void setDefaultFont(Person defaultFont) {
        this.defaultFont = defaultFont;
    }

    /**
     * The users by id, as getFontByName finds them.
     */
    public void setFonts(Map fonts) {
        this.fonts = fonts;
    }

    /**
     * The placeholder label of layer 60 sign fields.
     */
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * The placeholder label of layer 70 sign fields.
     */
    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * The placeholder label of layer 90 text fields.
     */
    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    /**
     * The placeholder label of layer 80 date fields.
     */
    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    /**
     * The image path of an unchecked checkbox.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * The image path of a checked checkbox.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * The folder of resource files.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Named boolean flags, as isFlagSet reads them.
     */
    public void setFlags(Map flags) {
        this.flags = flags;
    }

    /**
     * The stroke width of new elements.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
