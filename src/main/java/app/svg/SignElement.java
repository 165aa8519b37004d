/*
 * A SignatureElement on layer 60 that places a signature image in the rectangle imageX, imageY,
 * imageWidth, imageHeight, with its aspect ratio preserved. Permission mode and whether a file
 * name is set decide whether innerElement stands in for drawing, bounds, handles, moves and
 * resizes. Moves are rejected when they would leave the DrawStyle bounds. resizeToPoint also keeps
 * innerElement's box equal to the image rectangle.
 */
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
    private static final String TAG = "SignElement";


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
        // Set again after super.copyFrom, so a copy always keeps the aspect ratio whatever the
        // source held.
        this.preserveAspectRatio = true;
        if (svgElement.innerElement != null) {
            // The inner element is cloned so the copy and the source never share it. The cast
            // requires it to be a TextAreaHandle.
            this.innerElement = (TextAreaHandle) svgElement.innerElement.clone();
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
        // Same colour rule as the SignBox fill: white when allowed and a file is set, amber when
        // only allowed, grey otherwise.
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
        if (usesInnerElement()) {
            if (this.innerElement == null) {
                invalidate();
            }
            this.innerElement.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    @Override
    public void render(Canvas canvas) {
        if (usesInnerElement()) {
            if (this.innerElement == null) {
                invalidate();
            }
            this.innerElement.render(canvas);
            return;
        }
        // The selection frame is switched on before super.render, and the handles are drawn last
        // so they sit on top.
        this.showSelectionFrame = true;
        super.render(canvas);
        drawHandles(canvas);
    }

    @Override
    public RectF getBounds() {
        return (!usesInnerElement() || this.innerElement == null) ? new RectF(this.imageX, this.imageY, this.imageX + this.imageWidth, this.imageY + this.imageHeight) : this.innerElement.getBounds();
    }

    @Override
    public void translate(float dx, float dy) {
        // The whole move is refused when the shifted image rectangle would leave the DrawStyle
        // bounds.
        if (DrawStyle.getInstance().getBounds() != null && !DrawStyle.getInstance().getBounds().contains(new RectF(this.imageX + dx, this.imageY + dy, this.imageX + this.imageWidth + dx, this.imageY + this.imageHeight + dy))) {
            return;
        }
        if (usesInnerElement() && this.innerElement != null) {
            this.innerElement.translate(dx, dy);
        }
        super.translate(dx, dy);
    }

    @Override
    public void translateBy(float dx, float dy, boolean hasGroupAction) {
        // With hasGroupAction set, the move goes through the bounds check. Without it, no bounds
        // check is made.
        if (hasGroupAction) {
            translate(dx, dy);
            return;
        }
        if (usesInnerElement() && this.innerElement != null) {
            this.innerElement.translate(dx, dy);
        }
        super.translate(dx, dy);
    }

    @Override
    public List getPoints() {
        if (usesInnerElement() && this.innerElement != null) {
            return this.innerElement.getPoints();
        }
        ArrayList points = new ArrayList();
        // Permission mode 2 shows no handle. Otherwise the only handle is at anchorX + width, anchorY.
        if (DrawStyle.getInstance().getPermissionMode() == 2) {
            return points;
        }
        // The handle is the top-right corner of the image.
        points.add(new PointF(this.imageX + this.imageWidth, this.imageY));
        return points;
    }

    // Resizes keeping the aspect ratio; the bottom-left corner stays fixed.
    @Override
    public void resizeToPoint(float x, float y) {
        // Width never follows the drag directly. The new height sets it through this ratio.
        // Example: 200 by 100 (ratio 2) at imageY 50 dragged to y 70 gives height 80 and width
        // 160.
        float aspectRatio = this.imageWidth / this.imageHeight;
        float oldImageY = this.imageY;
        float handleOffset = this.imageWidth - this.nearestPoint.x;
        float draggedWidth = x + handleOffset;
        // nearestPoint.y holds originY, so bottom is the fixed bottom edge and draggedHeight the new
        // height.
        // Example: height 100 with originY 50, dragged to y 70, gives height 80.
        float bottom = this.imageHeight + this.nearestPoint.y;
        float draggedHeight = bottom - y;
        // Both minimums scale with the DrawStyle scale. A height below the minimum clamps to it
        // with the bottom edge kept.
        float minWidth = ManipulateTool.minSignWidth * DrawStyle.getInstance().getScale();
        float height = ManipulateTool.minSignHeight * DrawStyle.getInstance().getScale();
        if (draggedWidth < minWidth) {
            this.nearestPoint.x = this.imageX + minWidth;
        } else {
            this.nearestPoint.x = x;
        }
        if (draggedHeight < height) {
            this.imageY = (oldImageY + this.imageHeight) - height;
            this.nearestPoint.y = this.imageY;
        } else {
            this.imageY = y;
            this.nearestPoint.y = this.imageY;
            height = draggedHeight;
        }
        float newWidth = height * aspectRatio;
        RectF rectF = new RectF(this.imageX, this.imageY, this.imageX + newWidth, this.imageY + height);
        // If the new rectangle leaves the bounds, imageY and the handle are restored and the size
        // is left as it was.
        if (DrawStyle.getInstance().getBounds() != null && !DrawStyle.getInstance().getBounds().contains(rectF)) {
            this.nearestPoint.x = this.imageX + this.imageWidth;
            this.imageY = oldImageY;
            this.nearestPoint.y = oldImageY;
            return;
        }
        this.imageWidth = newWidth;
        this.imageHeight = height;
        this.nearestPoint.x = this.imageX + this.imageWidth;
        updatePath();
        // The inner element is moved and resized to the new image rectangle so both stay aligned.
        if (usesInnerElement() && this.innerElement != null) {
            this.innerElement.setOriginX(this.imageX);
            this.innerElement.setOriginY(this.imageY);
            this.innerElement.setBoxWidth(this.imageWidth);
            this.innerElement.setBoxHeight(this.imageHeight);
            this.innerElement.updatePath();
        }
    }

    /**
     * Permission mode 1 always uses the inner element. Modes 2 and 3 use it only while the text is
     * empty or the literal "null".
     */
    protected boolean usesInnerElement() {
        // The test reads getFileName, and mode 4 is not included.
        return DrawStyle.getInstance().getPermissionMode() == 1 || ((DrawStyle.getInstance().getPermissionMode() == 3 || DrawStyle.getInstance().getPermissionMode() == 2) && (TextUtils.isEmpty(getFileName()) || getFileName().equals("null")));
    }

    @Override
    public ToolType getKind() {
        return ToolType.Sign;
    }

    @Override
    public boolean isGroup() {
        // True once a file name other than the literal "null" is set, which is exactly when modes
        // 2 and 3 stop using the inner element.
        return !android.text.TextUtils.isEmpty(getFileName()) && !getFileName().equals("null");
    }
}
