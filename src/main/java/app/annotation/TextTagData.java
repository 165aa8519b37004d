/*
 * Holds text styling for tags (font name, alignment, bold, italic, fill and outline colors,
 * outline width and size) and builds the matching Typeface.
 */
package app.annotation;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TextTagData {
    public String fontName;
    public String align;
    public boolean bold;
    public boolean italic;
    public Integer outlineColor = Color.WHITE;
    public float outlineWidth = 5;
    /**
     * Has no default, so it stays null until set, unlike outlineColor.
     */
    public Integer fontColor;
    public float fontSize;

    /**
     * Bold and italic map to one style, with both true giving BOLD_ITALIC. A non-empty fontName is
     * looked up by family name, while a null or empty one applies the style to Typeface.DEFAULT.
     */
    public Typeface createTypeface() {
        Typeface tf = Typeface.DEFAULT;

        int style = Typeface.NORMAL;
        if (bold && italic) {
            style = Typeface.BOLD_ITALIC;
        } else if (bold) {
            style = Typeface.BOLD;
        } else if (italic) {
            style = Typeface.ITALIC;
        }

        if (!TextUtils.isEmpty(fontName))
        {
            tf = Typeface.create(fontName, style);
        } else {
            tf = Typeface.create(tf, style);
        }
        return tf;
    }

    @Override
    public String toString() {
        return "TextTagData{" +
                "mFontName='" + fontName + '\'' +
                ", mAlign='" + align + '\'' +
                ", mIsFontBold=" + bold +
                ", mIsFontItalic=" + italic +
                ", mOutlineColor=" + outlineColor +
                ", mFontColor=" + fontColor +
                ", mFontSize=" + fontSize +
                '}';
    }
}
