/*
 * Builds a freehand path shape from a list of input points, turning them into move, line and
 * quadratic segments whenever they change. addPoint, translate and applyScale each edit the points
 * first and then call updatePath. updatePath rebuilds the segment list before handing over to the
 * base class.
 */
package app.svg;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.DensityUtils;

public class PolyPathShape extends SvgPath  {

	public List points=new ArrayList();
	
	@Override
	public void copyFrom(SvgElement e) {
		super.copyFrom(e);
		points = new ArrayList();
		// The cast requires the source to be a PolyPathShape; each point is copied, so later edits
		// to one shape leave the other alone.
		List secondlist = (List)((PolyPathShape) e).points;
		Iterator it = secondlist.iterator();
		while (it.hasNext()) {
			PointF curp = (PointF)it.next();
			points.add(new PointF(curp.x, curp.y));
		}
	}
	

	@Override 
	public void updatePath() {
		if (path != null)
			path.reset();
		else
			path = new Path();
		
		path.reset();
		segments.clear();
		
		PointF copyp;
		int i=0;
		int pcount=points.size();
		PointF previous = null;
		if (pcount>=1)
			previous = (PointF) points.get(0);
		
		// A single point becomes a move and a line to the same spot; with no points, no segment is
		// added at all.
		if (points.size()==1) {
		    MoveSegment moveSegment=new MoveSegment(previous.x,previous.y);
			LineSegment sqs=new LineSegment(previous.x,previous.y);
			moveSegment.buildPath();
			sqs.buildText();
			segments.add(moveSegment);
			segments.add(sqs);
		}
		else
		if (points.size()==2) {
			PointF curp = (PointF) points.get(0);
		    MoveSegment moveSegment=new MoveSegment(curp.x,curp.y);
			curp = (PointF) points.get(1);
			LineSegment sqs=new LineSegment(curp.x,curp.y);
			segments.add(moveSegment);
			segments.add(sqs);
		} 
		else
		if (points.size()>2) {
		    	
			MoveSegment moveSegment=new MoveSegment(previous.x,previous.y);
			segments.add(moveSegment);
			// each following point adds a quad segment controlled by the previous point
			for(i=1;i<pcount;i++) {
				PointF curp = (PointF) points.get(i);

				// The quad takes the DensityUtils.midpoint result of the current and previous
				// point as its first pair and the previous point as its second.
				copyp = DensityUtils.midpoint(curp,previous);
				
				QuadSegment sqs=new QuadSegment(copyp.x, copyp.y,previous.x, previous.y);
				sqs.buildText();
				segments.add(sqs);
				// Advanced only after the quad is built, so each quad takes the point before curp
				// as its second pair.
				previous = curp;
			}
		}
		
		// Runs after the segment list is rebuilt, so the base step sees the fresh segments.
		super.updatePath();
	}
	
	public void addPoint(float x, float y) {
		points.add(new PointF(x,y));
		updatePath();
	}
	
	
	@Override
	public void applyScale(float coef) {
		super.applyScale(coef);
		scalePoints(points, coef);
		updatePath();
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
    Paint createFillPaint() {
    	return null;
    }
	

}
