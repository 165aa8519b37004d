package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import app.tool.ManipulateTool;

import android.text.TextUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignElement extends SignatureElement {
    private static final String TAG = "d0";


    public SignElement() {
        this.preserveAspectRatio = true;
    }

    @Override
    public int getLayer() {
        return 60;
    }

    @Override
    public void copyFrom(SvgElement svgElement) {
        super.copyFrom(svgElement);
        // Set again after super.copyFrom so that every copy keeps its aspect ratio locked.
        this.preserveAspectRatio = true;
        if (svgElement.paintServer != null) {
            this.paintServer = (TextAreaHandle) svgElement.paintServer.clone();
        }
    }

    @Override
    protected Paint getHighlightPaint() {
        if (this.highlightPaint == null) {
            this.highlightPaint = new Paint();
            this.highlightPaint.setAntiAlias(true);
            this.highlightPaint.setStyle(Paint.Style.FILL);
            this.highlightPaint.setColor(Color.parseColor("#FFC107"));
        }
        // The paint is cached, but its colour is chosen on every call because the permission and
        // group state can change between calls.
        if (isAttributeAllowed(getUniqueId()) && isGroup()) {
            this.highlightPaint.setColor(Color.parseColor("#ffffff"));
        } else if (isAttributeAllowed(getUniqueId())) {
            this.highlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            this.highlightPaint.setColor(Color.parseColor("#969699"));
        }
        return this.highlightPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        // When the inner element is in use, it is drawn instead and this element's own drawing is
        // skipped.
        if (usesInnerElement()) {
            if (this.paintServer == null) {
                invalidate();
            }
            this.paintServer.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    @Override
    public void render(Canvas canvas) {
        if (usesInnerElement()) {
            if (this.paintServer == null) {
                invalidate();
            }
            this.paintServer.render(canvas);
            return;
        }
        // drawFrame is set before super.render. Handles are drawn last, above the content.
        this.showSelectionFrame = true;
        super.render(canvas);
        drawHandles(canvas);
    }

    @Override
    public RectF getBounds() {
        TextArea textArea;
        // Falls back to the element's own box (origin, width and height) when the inner element is
        // not used or absent.
        return (!usesInnerElement() || (textArea = this.paintServer) == null) ? new RectF(this.imageX, this.imageY, this.imageX + this.imageWidth, this.imageY + this.imageHeight) : textArea.getBounds();
    }

    @Override
    public void translate(float f, float f2) {
        // A move that would take the box, measured with boxWidth and boxHeight, outside the
        // DrawStyle bounds is dropped entirely. With no bounds set, every move goes through. The
        // inner element moves first by the same delta.
        if (DrawStyle.getInstance().getBounds() != null && !DrawStyle.getInstance().getBounds().contains(new RectF(this.imageX + f, this.imageY + f2, this.imageX + this.imageWidth + f, this.imageY + this.imageHeight + f2))) {
            return;
        }
        if (usesInnerElement() && this.paintServer != null) {
            this.paintServer.translate(f, f2);
        }
        super.translate(f, f2);
    }

    @Override
    public void translateBy(float f, float f2, boolean z) {
        // With z set, the move goes through the bounds check. Without z, no bounds check is made.
        if (z) {
            translate(f, f2);
            return;
        }
        if (usesInnerElement() && this.paintServer != null) {
            this.paintServer.translate(f, f2);
        }
        super.translate(f, f2);
    }

    @Override
    public List getPoints() {
        TextAreaHandle textAreaHandle;
        if (usesInnerElement() && (textAreaHandle = this.paintServer) != null) {
            return textAreaHandle.getPoints();
        }
        ArrayList arrayList = new ArrayList();
        // Alpha mode 2 shows no handle. Otherwise the only handle is at anchorX + width, anchorY.
        if (DrawStyle.getInstance().getAlpha() == 2) {
            return arrayList;
        }
        arrayList.add(new PointF(this.imageX + this.imageWidth, this.imageY));
        return arrayList;
    }

    // Resizes keeping the aspect ratio; the bottom-left corner stays fixed.
    @Override
    public void resizeToPoint(float f, float f2) {
        float f4 = this.imageWidth / this.imageHeight;
        float f5 = this.imageY;
        float f6 = this.imageWidth - this.nearestPoint.x;
        float f7 = f + f6;
        // nearestPoint.y holds originY, so f8 is the fixed bottom edge and f9 the new height.
        // Example: height 100 with originY 50, dragged to y 70, gives height 80.
        float f8 = this.imageHeight + this.nearestPoint.y;
        float f9 = f8 - f2;
        float scale = ManipulateTool.menuWidth * DrawStyle.getInstance().getScale();
        float scale2 = ManipulateTool.menuHeight * DrawStyle.getInstance().getScale();
        if (f7 < scale) {
            this.nearestPoint.x = this.imageX + scale;
        } else {
            this.nearestPoint.x = f;
        }
        if (f9 < scale2) {
            this.imageY = (f5 + this.imageHeight) - scale2;
            this.nearestPoint.y = this.imageY;
        } else {
            this.imageY = f2;
            this.nearestPoint.y = this.imageY;
            scale2 = f9;
        }
        // The width follows from the new height through the saved ratio: a ratio of 2 and height
        // 80 give 160.
        float newWidth = scale2 * f4;
        RectF rectF = new RectF(this.imageX, this.imageY, this.imageX + newWidth, this.imageY + scale2);
        // A box outside the bounds restores originY and the handle and leaves the size unchanged.
        if (DrawStyle.getInstance().getBounds() != null && !DrawStyle.getInstance().getBounds().contains(rectF)) {
            this.nearestPoint.x = this.imageX + this.imageWidth;
            this.imageY = f5;
            this.nearestPoint.y = f5;
            return;
        }
        this.imageWidth = newWidth;
        this.imageHeight = scale2;
        this.nearestPoint.x = this.imageX + this.imageWidth;
        updatePath();
        // The inner element gets the same box so that both stay aligned.
        if (usesInnerElement() && this.paintServer != null) {
            this.paintServer.setOriginX(this.imageX);
            this.paintServer.setOriginY(this.imageY);
            this.paintServer.setBoxWidth(this.imageWidth);
            this.paintServer.setBoxHeight(this.imageHeight);
            this.paintServer.updatePath();
        }
    }

    /**
     * Alpha mode 1 always uses the inner element. Modes 2 and 3 use it only while the text is
     * empty or the literal "null".
     */
    protected boolean usesInnerElement() {
        return DrawStyle.getInstance().getAlpha() == 1 || ((DrawStyle.getInstance().getAlpha() == 3 || DrawStyle.getInstance().getAlpha() == 2) && (TextUtils.isEmpty(getFileName()) || getFileName().equals("null")));
    }

    @Override
    public ToolType getKind() {
        return ToolType.Sign;
    }

    @Override
    public boolean isGroup() {
        // The literal text "null" counts as no text.
        return !android.text.TextUtils.isEmpty(getFileName()) && !getFileName().equals("null");
    }
}
