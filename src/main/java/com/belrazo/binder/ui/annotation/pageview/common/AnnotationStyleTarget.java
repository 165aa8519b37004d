/*
 * Receives annotation style settings; colors are boxed Integer, so callers can pass null.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

public interface AnnotationStyleTarget {
    public void setStrokeColor(Integer color);
    public void setStrokeWidth(float width);
    public void setFillColor(Integer color);
    public void setFontSize(float size);
}
