/*
 * Serves as an on-canvas handle for a target element: a TextArea that truncates overlong text and
 * starts vertically centered. Its fill and outline paints are reused but recolored on every call,
 * depending on whether isAttributeAllowed accepts the target's unique id. This gives an accented
 * look for accepted targets and a muted one otherwise. It offers a single drag point, the
 * top-right corner, and resizeToPoint moves whichever corner nearestPoint holds.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.annotation.DrawStyle;

public class TextAreaHandle extends TextArea {

	private SvgElement target;
	private boolean editable = true;

	public TextAreaHandle(SvgElement element) {
		super();
		target = element;
		// Text too wide for the box ends in "..." instead of wrapping.
		this.truncate = true;
		setVerticalCenter(true);
	}

	@Override
	protected Paint createStrokePaint() {
		if(null == strokePaint) {
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2.0f * DrawStyle.getInstance().getLineWidth());
			strokePaint.setColor(Color.parseColor("#5252E5"));
		}
		// Width and color are reset on every call, so a change in the target's permission shows on
		// the next draw.
		if(isAttributeAllowed(target.getUniqueId())) {
			strokePaint.setStrokeWidth(2.0f * DrawStyle.getInstance().getLineWidth());
			strokePaint.setColor(Color.parseColor("#5252E5"));
		} else {
			strokePaint.setStrokeWidth(1.0f * DrawStyle.getInstance().getLineWidth());
			strokePaint.setColor(Color.parseColor("#C8C8C8"));
		}

		return strokePaint;
	}

	@Override
	protected Paint getFillPaint() {
		if(null == fillPaint) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.parseColor("#FFC107"));
		}

		if(isAttributeAllowed(target.getUniqueId())) {
			fillPaint.setColor(Color.parseColor("#FFC107"));
		} else {
			fillPaint.setColor(Color.parseColor("#F0F0F5"));
		}
		return fillPaint;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(getBounds(), 3, 3, getFillPaint());
		// The outline is drawn here only for targets that are not accepted; render outlines in
		// every case.
		if(!isAttributeAllowed(target.getUniqueId())) {
			canvas.drawRoundRect(getBounds(), 3, 3, createStrokePaint());
		}
		super.draw(canvas);
	}

	@Override
	public void render(Canvas canvas) {
		canvas.drawRoundRect(getBounds(), 3, 3, getFillPaint());
		canvas.drawRoundRect(getBounds(), 3, 3, createStrokePaint());
		draw(canvas);
		drawHandles(canvas);
	}
		
	@Override
	public List getPoints() {
		List<PointF> points = new ArrayList<PointF>();
		// An empty list means no drag point is offered, either when not editable or when DrawStyle
		// permission mode is 2.
		if(!editable) return points;
		if(DrawStyle.getInstance().getPermissionMode() == 2) return points;

		// The top-right corner of the box is the only drag point offered.
		PointF point = new PointF(originX + boxWidth, originY);
		points.add(point);

		return points;
	}

	/**
	 * At the top-right corner, origin (10, 10), box 100×50 and nearestPoint (110, 10) dragged to
	 * (130, 0) give width 120, height 60 and originY 0. Other corners adjust the edges they touch.
	 * Corners are matched by exact float equality, so a point off every corner changes nothing but
	 * the path.
	 */
	@Override
	public void resizeToPoint(float x, float y) {
		// resize from the corner currently held at nearestPoint
		if(this.nearestPoint.x == originX && this.nearestPoint.y == originY) {
			boxWidth = boxWidth + originX - x;
			boxHeight = boxHeight + originY - y;
			originX = x;
			originY = y;
		} else if (this.nearestPoint.x == originX && this.nearestPoint.y == originY + boxHeight) {
			boxWidth = boxWidth + originX - x;
			boxHeight = boxHeight - this.nearestPoint.y + y;
			originX = x;
		} else if (this.nearestPoint.x == originX + boxWidth && this.nearestPoint.y == originY) {
			boxWidth = boxWidth - this.nearestPoint.x + x;
			boxHeight = boxHeight + originY - y;
			originY = y;
		} else if (this.nearestPoint.x == originX + boxWidth && this.nearestPoint.y == originY + boxHeight) {
			boxWidth = boxWidth - this.nearestPoint.x + x;
			boxHeight = boxHeight - this.nearestPoint.y + y;
		}
		
		this.updatePath();
		// Storing the drag point keeps nearestPoint on the moved corner, such as the new top-right
		// (130, 0) above, so the next call matches again.
		this.nearestPoint.x = x;
		this.nearestPoint.y = y;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public void setBoxHeight(float boxHeight) {
		super.setBoxHeight(boxHeight);
	}

	@Override
	public void setBoxWidth(float boxWidth) {
		super.setBoxWidth(boxWidth);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
	}

}
