/*
 * Implements a checkbox sign as an SVG image whose picture swaps between a checked and an
 * unchecked file from the shared DrawStyle settings. The state is also stored in the element's
 * attributes under sign-checkbox-value. The checked flag doubles as the group flag, which picks
 * the highlight colour. The DrawStyle permission mode decides whether drawing skips the selection
 * frame.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;

import app.annotation.DrawStyle;
import app.annotation.ToolType;

import org.apache.commons.io.FilenameUtils;

public class CheckboxSign extends SvgImage {
    private boolean checked;

    @Override
    public int getLayer() {
        return 100;
    }

    @Override
    public ToolType getKind() {
        return ToolType.Sign;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The hidden flag is cleared while the file path and name change and is then set again, so
        // the element always ends this call hidden.
        setHidden(false);
        String file;
        if (checked)
            file = DrawStyle.getInstance().getCheckedImagePath();
        else
            file = DrawStyle.getInstance().getUncheckedImagePath();
        setFilePath(file);
        setFileName(FilenameUtils.getName(file));
        setHidden(true);

        if (attributes == null)
            attributes = new HashMap<>();

        // Stored as "1" or "0"; the map is created on first use because attributes may still be
        // null here.
        attributes.put("sign-checkbox-value", checked?"1":"0");
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        // isGroup returns checked, so amber appears only for an unchecked box whose id passes
        // isAttributeAllowed, and every other case gets white. The paint is built once and
        // recoloured on each call.
        if(isAttributeAllowed(getUniqueId()) && !isGroup())
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        else
            highlightPaint.setColor(Color.parseColor("#ffffff"));

        return highlightPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        if(DrawStyle.getInstance().getPermissionMode() == 1 ||
                DrawStyle.getInstance().getPermissionMode() == 2 ||
                DrawStyle.getInstance().getPermissionMode() == 4) {
            // Calls the base render directly rather than this class's render, so the frame stays
            // off for permission modes 1, 2 and 4.
            showSelectionFrame = false;
            super.render(canvas);
        } else
            super.draw(canvas);

    }

    @Override
    public void render(Canvas canvas) {
        showSelectionFrame = true;
        super.render(canvas);
    }

    @Override
    public boolean isGroup() {
        return checked;
    }

    @Override
    public RectF getBounds() {
        final int padding = 15;

        RectF r = super.getBounds();
        // Grows the base bounds by 15 on every side: (0,0,100,50) becomes (-15,-15,115,65).
        return new RectF(r.left - padding, r.top - padding,
                r.right + padding, r.bottom + padding);
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);

        if (e instanceof CheckboxSign)
            this.setChecked(((CheckboxSign) e).checked);
    }

    @Override
    public void translate(float dx, float dy) {
        RectF r = new RectF(imageX + dx, imageY + dy,
                imageX + imageWidth + dx,
                imageY + imageHeight + dy);

        // The whole move is dropped, not clamped, when the shifted image rectangle would leave the
        // DrawStyle bounds; when no bounds are set, every move passes.
        if(DrawStyle.getInstance().getBounds() != null &&
            !DrawStyle.getInstance().getBounds().contains(r))
            return; // out of bounds

        super.translate(dx, dy);
    }

    @Override
    public void translateBy(float dx, float dy, boolean hasGroupAction) {
        // True moves through the bounds check. False calls the base translate and skips that
        // check.
        if(hasGroupAction) {
            translate(dx, dy);
        }
        else
            super.translate(dx, dy);

    }
}
