/*
 * Implements an open polyline element kept as a list of vertices. The vertices are written out as
 * an SVG polyline tag and drawn as an Android path of straight lines. Translation and scaling
 * change the vertices and rebuild the path, and copyFrom makes a deep copy of them.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.annotation.ToolType;

public class PolylineShape extends SvgElement {
	private ArrayList points = new ArrayList();
	
	@Override
	public Object clone() {
		return super.clone();
	}

	@Override
	public void copyFrom(SvgElement e) {
		super.copyFrom(e);
		points = new ArrayList();
		// The source must be a PolylineShape; each point is duplicated, so the copied shape holds
		// its own PointF objects.
		for (Object o : ((PolylineShape) e).getVertices()) {
			PointF p = (PointF) o;
			points.add(new PointF(p.x, p.y));
		}
	}


	/**
	 * Does not rebuild the path; call updatePath or translate afterwards to see the new point.
	 */
	public void addPoint(float x, float y) {
		points.add(new PointF(x,y));
	}



	@Override
	public SvgElement.ElementType getType() {
		return SvgElement.ElementType.svgPolyline;
	}

	@Override
	public String getTagBody() {
		return "<polyline points=\"" + getPointsString(points) + "\" " + getStyleString() + " />";
	}

	@Override
	public String getStyleString() {
		return getPaintStyleString();
	}

	public List getVertices() {
		return points;
	}

	@Override 
	public void updatePath() {
		if (path == null)
			path = new Path();
		else
			path.rewind();
		// Unlike the polygon, this path is not closed, so the last vertex is not joined back to
		// the first.
		boolean first = true;
		Iterator it = getVertices().iterator();
		while (it.hasNext()) {
			PointF curp = (PointF)it.next();
			if (first) {
				path.moveTo(curp.x,curp.y);
				first = false;
			}
			else
				path.lineTo(curp.x,curp.y);
		}
		setPath(path);
		
	}
	

	@Override
	public void draw(Canvas canvas) {
		if (!isRenderable())
			return ;
		Paint paint;
		// updatePath always assigns path, so the drawPath calls below get a non-null path even on
		// the first draw.
		if (path == null)
			updatePath();
        // render
        paint=createFillPaint();
        if (paint!=null)
        	canvas.drawPath(path, paint);
        
        // render stroke
        paint=createStrokePaint();
        if (paint!=null)
        	canvas.drawPath(path, paint);
	}


	@Override
	public void translate(float dx,float dy) { 
		Iterator it = points.iterator();
		PointF curp;
		while (it.hasNext()) {
			curp = (PointF)it.next();
			curp.x += dx;
			curp.y += dy;
		}
		
		updatePath();
	}	
	
	@Override
	public void applyScale(float coef) {
		super.applyScale(coef);
		scalePoints(points, coef);
		
		updatePath();
	}


	@Override
	public ToolType getKind() {
		return ToolType.None;
	}
}
