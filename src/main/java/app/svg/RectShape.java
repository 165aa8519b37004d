/*
 * Implements a rectangle element with optional rounded corners, stored as position, size and
 * corner radii. The same radius clamp is applied when writing the SVG rect tag and when building
 * the Android path. Scaling multiplies every field, translation shifts the origin, and corner
 * dragging through resizeToPoint keeps the opposite corner fixed. Each of these changes ends with
 * updatePath, so the drawn path matches the fields.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.annotation.ToolType;


public class RectShape extends SvgElement {
	// attributes
	private float x;
	private float y;
	private float width;
	private float height;
 
	private float rx;
	private float ry;

	
	@Override
	public Object clone() {
		return super.clone();
	}

	@Override
	public void copyFrom(SvgElement e) {
		super.copyFrom(e);
		RectShape secondp=(RectShape) e;
		x=secondp.x;
		y=secondp.y;
		width=secondp.width;
		height=secondp.height;
		rx=secondp.rx;
		ry=secondp.ry;
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * @return the width
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * @return the height
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * @return the rx
	 */
	public float getRx() {
		return rx;
	}

	/**
	 * @param rx the rx to set
	 */
	public void setRx(float rx) {
		this.rx = rx;
	}

	/**
	 * @return the ry
	 */
	public float getRy() {
		return ry;
	}

	/**
	 * @param ry the ry to set
	 */
	public void setRy(float ry) {
		this.ry = ry;
	}

	@Override
	public SvgElement.ElementType getType() {
		return SvgElement.ElementType.svgRect;
	}
	
	@Override
	public String getStyleString() {
		return getPaintStyleString();
	}

	@Override
	public String getTagBody() {
		RectF r=new RectF();
		r.top = getY();
		r.bottom = getY()+getHeight();
		r.left = getX();
		r.right = getX()+getWidth();

		// The radius is capped at half the shorter side less 1 and floored at 0: for width 40,
		// height 20 and rx 15, fullr is 20 and rx becomes min(15, 9) = 9.
		float fullr=Math.min(r.height(),r.width());
		float rx=getRx();
		if (rx==0.0)
			 rx=getRx();
		
		rx=Math.min(rx, fullr/2.0f-1);
		if (rx<=0.0f)
			rx = 0;
		
		
		// The stored rx and ry fields choose which form is written, while the printed rx and ry
		// both come from the clamped local rx; every number is cut to an int.
		return (this.rx==0 && ry==0) ? 
				String.format(Locale.US,
					"<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>", 
					(int)x,
					(int)y, 
					(int)width, 
					(int)height, 
					getStyleString()
				)
				: String.format(Locale.US,
					"<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
					(int)x,
					(int)y, 
					(int)rx,
					(int)rx,
					(int)width, 
					(int)height,
					getStyleString()
				);
	}

	@Override 
	public void updatePath() {
		if (path == null)
			path = new Path();
		else
			path.rewind();
		RectF r=new RectF();
		r.top =getY();
		r.bottom =getY()+getHeight();
		r.left =getX();
		r.right =getX()+getWidth();

		float fullr=Math.min(r.height(),r.width());
		float rx = getRx();
		if (rx==0.0)
			 rx=getRx();
		
		rx=Math.min(rx, fullr/2.0f-1);
		if (rx<=0.0f)
			rx = 0;
		
		
		
		// The clamped rx is used for both corner radii, so ry does not shape the drawn path.
		path.addRoundRect(r, rx, rx, Path.Direction.CW);
		
		setPath(path);
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (!isRenderable())
			return ;
		Paint paint;
		if (path == null)
			updatePath();
		paint=createFillPaint();
        if (paint!=null)
        	canvas.drawPath(path, paint);
		paint=createStrokePaint();
        if (paint!=null)
        	canvas.drawPath(path, paint);

	}

	@Override
	public void applyScale(float coef) {
		super.applyScale(coef);
		x*=coef;
		y*=coef;
		width*=coef;
		height*=coef;
		rx*=coef;
		ry*=coef;
		updatePath();
	}


	@Override
	public void translate(float dx,float dy) { 
		x += dx; y += dy;
		updatePath();
	}	

	/**
	 * Corners come in the order top-left, bottom-left, top-right, bottom-right, and resizeToPoint
	 * matches nearestPoint against these same four corner values.
	 */
	@Override
	public List getPoints() {
		List l = new ArrayList();
		l.add(new PointF(x,y));
		l.add(new PointF(x,y+height));
		l.add(new PointF(x+width, y));
		l.add(new PointF(x+width, y+height));
		
		return l;
	}

	// moves the grabbed corner to (nx, ny), keeping the opposite corner in place
	@Override
	public void resizeToPoint(float nx, float ny) {
		// Corners are matched by exact float equality; if nearestPoint matches none, the size is
		// unchanged and only the path rebuild and point update below happen.
		PointF p = nearestPoint;
		// Example: with x=10, y=10, width 50 and height 30, dragging the top-left corner to (5,8)
		// gives width 55, height 32 and origin (5,8).
		if (p.x == x && p.y == y) {
			// left top
			width = width + p.x - nx; height = height + p.y - ny; x=nx; y=ny;
		} 
		else
		if (p.x == x && p.y == y+height) {
			// left bottom
			width = width + p.x - nx;
			height = height - p.y + ny;
			x = nx;
		}
		else
		if (p.x == x+width && p.y == y) {
			// right up
			width = width - p.x + nx;
			height = height + p.y - ny;
			y=ny;
		}
		else
		if (p.x == x+width && p.y == y+height) {
			// right down
			width = width - p.x + nx;
			height = height - p.y + ny;
		}
		
		updatePath();
		// nearestPoint moves to the new spot so the next drag step matches the corner at its new
		// position.
		p.x=nx;
		p.y=ny;
	}

    @Override
	public ToolType getKind() {
		return ToolType.Rect;
	}
}
