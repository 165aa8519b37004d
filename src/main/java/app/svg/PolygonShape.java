/*
 * Implements a closed polygon element built from a list of vertices. The vertices feed both the
 * SVG polygon tag and an Android path. translate and applyScale edit the vertices in place and
 * rebuild the path, while addPoint only appends. Drawing builds the path on first use and then
 * paints fill and stroke.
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

public class PolygonShape extends SvgElement {
	private ArrayList points = new ArrayList();
	
	@Override
	public Object clone() {
		return super.clone();
	}

	@Override
	public void copyFrom(SvgElement e) {
		super.copyFrom(e);
		PolygonShape secondp=(PolygonShape) e;
		// Each vertex is copied into a new list, so moving the copy leaves the source's points
		// unchanged; e must be a PolygonShape or the cast fails.
		points = new ArrayList(secondp.getVertices().size());
		List secondlist = (List)((PolygonShape) e).getVertices();
		Iterator it = secondlist.iterator();
		while (it.hasNext()) {
			PointF curp = (PointF)it.next();
			points.add(new PointF(curp.x, curp.y));
		}
	}


	/**
	 * Does not rebuild the path; a path that is already built keeps its old outline until
	 * updatePath, translate or applyScale runs.
	 */
	public void addPoint(float x, float y) {
		points.add(new PointF(x,y));
	}



	@Override
	public SvgElement.ElementType getType() {
		return SvgElement.ElementType.svgPolygon;
	}

	@Override
	public String getTagBody() {
		return "<polygon points=\"" + getPointsString(points) + "\" " + getStyleString() + " />";
	}

	@Override
	public String getStyleString() {
		return getPaintStyleString();
	}

	/**
	 * Returns the live list, so changes made through it alter the shape but not the path until the
	 * path is rebuilt.
	 */
	public List getVertices() {
		return points;
	}

	@Override 
	public void updatePath() {
		if (path == null)
			path = new Path();
		else
			path.rewind();
		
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
		// Closing joins the last vertex back to the first; an empty vertex list leaves an empty
		// path.
		path.close();
		setPath(path);
		
	}
	

	@Override
	public void draw(Canvas canvas) {
		if (!isRenderable())
			return ;
		Paint paint;
		if (path == null)
			updatePath();
		if (path != null) {
            // render
            paint=createFillPaint();
            // Fill is drawn before stroke so the outline sits on top; either paint may be null and
            // is then skipped.
            if (paint!=null)
            	canvas.drawPath(path, paint);
            
            // render stroke
            paint=createStrokePaint();
            if (paint!=null)
            	canvas.drawPath(path, paint);
            
		}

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
