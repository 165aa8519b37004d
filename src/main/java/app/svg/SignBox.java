/*
 * A TextArea drawn as a signing box on layer 90. When usesInnerElement holds for the current
 * permission mode and text, drawing, rendering, bounds and moves all go to innerElement. Otherwise
 * it renders as a rounded outlined text box. Fill and outline colours are recomputed on every
 * paint request from isAttributeAllowed and whether text is present.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import app.annotation.DrawStyle;
import app.annotation.ToolType;

public class SignBox extends TextArea {
    @Override
    public int getLayer() {
        return 90;
    }

    public SignBox() {
        // Corner radius 5 and an automatic width are set for every new box.
        this.cornerRadius = 5;
        this.autoWidth = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.usesInnerElement()) {
            if (this.innerElement == null) {
                // innerElement is used right after this, so invalidate must leave one set.
                this.invalidate();
            }
            this.innerElement.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    @Override
    public void render(Canvas canvas) {
        if (this.usesInnerElement()) {
            if (this.innerElement == null) {
                this.invalidate();
            }
            this.innerElement.render(canvas);
            return;
        }
        // The outline is drawn before super.render, so the text paints over it.
        canvas.drawRoundRect(this.getBounds(), 3.0f, 3.0f, this.createStrokePaint());
        super.render(canvas);
    }

    @Override
    public RectF getBounds() {
        return (!this.usesInnerElement() || this.innerElement == null) ? super.getBounds() : this.innerElement.getBounds();
    }

    @Override
    public void translate(float dx, float dy) {
        // A move is dropped whole, not clamped, when DrawStyle has bounds that the moved box would
        // leave. Example: with bounds 0 to 100 wide, a box at x 70 and width 20 moved by dx 15
        // would end at 105, so nothing moves.
        if (DrawStyle.getInstance().getBounds() != null && !DrawStyle.getInstance().getBounds().contains(new RectF(this.originX + dx, this.originY + dy, this.originX + this.boxWidth + dx, this.originY + this.boxHeight + dy))) {
            return;
        }
        if (this.usesInnerElement() && this.innerElement != null) {
            this.innerElement.translate(dx, dy);
        }
        super.translate(dx, dy);
    }

    @Override
    public void translateBy(float dx, float dy, boolean hasGroupAction) {
        // With hasGroupAction set, the move goes through the bounds check. Without it, the bounds
        // check is skipped.
        if (hasGroupAction) {
            translate(dx, dy);
            return;
        }
        if (this.usesInnerElement() && this.innerElement != null) {
            this.innerElement.translate(dx, dy);
        }
        super.translate(dx, dy);
    }

    protected boolean usesInnerElement() {
        // Unlike SignElement, permission mode 4 also uses the inner element while the text is empty or
        // "null".
        return DrawStyle.getInstance().getPermissionMode() == 1 || ((DrawStyle.getInstance().getPermissionMode() == 3 || DrawStyle.getInstance().getPermissionMode() == 2 || DrawStyle.getInstance().getPermissionMode() == 4) && (TextUtils.isEmpty(this.getText()) || this.getText().equals("null")));
    }

    @Override
    public ToolType getKind() {
        return ToolType.Sign;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public Integer getStroke() {
        return Color.RED;
    }

    /**
     * Any non-empty text counts here, including the literal "null", which usesInnerElement treats
     * as empty.
     */
    @Override
    public boolean isGroup() {
        return !TextUtils.isEmpty(this.text);
    }


    @Override
    protected Paint getFillPaint() {
        // The paint is made once but its colour is reset on each call: white when allowed and
        // holding text, amber when only allowed, grey otherwise.
        if (this.fillPaint == null) {
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(Color.parseColor("#FFC107"));
        }
        if (this.isAttributeAllowed(getUniqueId()) && isGroup()) {
            this.fillPaint.setColor(Color.parseColor("#ffffff"));
        } else if (this.isAttributeAllowed(getUniqueId())) {
            this.fillPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            this.fillPaint.setColor(Color.parseColor("#969699"));
        }
        return this.fillPaint;
    }

    @Override
    protected Paint createStrokePaint() {
        if (this.strokePaint == null) {
            this.strokePaint = new Paint();
            this.strokePaint.setAntiAlias(true);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(DrawStyle.getInstance().getLineWidth() * 2.0f);
            this.strokePaint.setColor(Color.parseColor("#5252E5"));
        }
        // Width is reread from DrawStyle each call, so line width changes apply at once. An
        // allowed box gets a blue outline at twice the line width, any other a light grey one at
        // the line width.
        if (this.isAttributeAllowed(getUniqueId())) {
            this.strokePaint.setStrokeWidth(DrawStyle.getInstance().getLineWidth() * 2.0f);
            this.strokePaint.setColor(Color.parseColor("#5252E5"));
        } else {
            this.strokePaint.setStrokeWidth(DrawStyle.getInstance().getLineWidth() * 1.0f);
            this.strokePaint.setColor(Color.parseColor("#C8C8C8"));
        }
        return this.strokePaint;
    }
}
