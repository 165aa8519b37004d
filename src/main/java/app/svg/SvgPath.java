/*
 * Draws and serializes a path element made of an ordered list of PathSegment objects, which is all
 * the geometry it keeps. updatePath turns the list into the Android Path that draw fills and
 * strokes, and buildPathData turns the same list into the d attribute that getTagBody writes.
 * translate and applyScale change each segment's points in place and end with updatePath.
 * setSegments and addSegment leave the built path as it was until updatePath runs again. The
 * closed flag adds a close to the drawn path after all segments; buildPathData ignores it.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.annotation.ToolType;

/**
 * Base path.
 */
public class SvgPath extends SvgElement {
    /**
     * Iterators of a CopyOnWriteArrayList work on a snapshot, so the loops below don't fail if a
     * segment is appended meanwhile. copyFrom replaces it with an ArrayList, and setSegments with
     * whatever list it receives.
     */
    protected List segments = new CopyOnWriteArrayList();
    /**
     * Read only by updatePath, which closes the Android path after the last segment when this is
     * set.
     */
    private boolean closed = false;

    /**
     * Writes one SVG command per segment, preferring a segment's cached text over its formatted
     * coordinates; formatted commands end with a space, and coordinates go through %.0f, so 4.5
     * becomes 5. When the first segment is not a move, "M0,0 " is written before it so the data
     * starts with a move: a lone LineSegment(5, 7) without text gives "M0,0 L5,7 ". An empty list
     * gives an empty string, and a segment whose tag disagrees with its class fails its cast with
     * ClassCastException.
     */
    public static String buildPathData(List segments) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < segments.size(); i++) {
            PathSegment segment = (PathSegment) segments.get(i);
            String text = segment.getText();
            PathSegment.SegmentType type = segment.getType();

            if (type == PathSegment.SegmentType.moveTo) {
                MoveSegment moveSegment = (MoveSegment) segment;

                if (text != null)
                    sb.append(text);
                else
                    sb.append(String.format(Locale.US, "M%.0f,%.0f ",
                            moveSegment.getX(), moveSegment.getY()));
            } else if (type == PathSegment.SegmentType.lineTo) {
                if (i == 0)
                    // move to the origin when we write here;
                    sb.append("M0,0 ");

                LineSegment lineSegment = (LineSegment) segment;
                if (text != null)
                    sb.append(text);
                else
                    sb.append(String.format(Locale.US, "L%.0f,%.0f ",
                            lineSegment.getX(), lineSegment.getY()));
            } else if (type == PathSegment.SegmentType.curveToCubic) {
                if (i == 0)
                    // move to the origin when we write here;
                    sb.append("M0,0 ");

                CubicSegment cubicSegment = (CubicSegment) segment;
                if (text != null)
                    sb.append(text);
                else
                    sb.append(String.format(
                            Locale.US,
                            "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ",
                            cubicSegment.getX1(), cubicSegment.getY1(),
                            cubicSegment.getX2(), cubicSegment.getY2(),
                            cubicSegment.getX3(), cubicSegment.getY3()));
            } else if (type == PathSegment.SegmentType.curveToQuadratic) {
                if (i == 0)
                    // move to the origin when we write here;
                    sb.append("M0,0 ");

                QuadSegment quadSegment = (QuadSegment) segment;
                if (text != null)
                    sb.append(text);
                else
                    sb.append(String
                            .format(Locale.US, "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ",
                                    quadSegment.getX1(), quadSegment.getY1(),
                                    quadSegment.getX2(), quadSegment.getY2(),
                                    quadSegment.getX2(), quadSegment.getY2()));
            } else if (type == PathSegment.SegmentType.arcTo) {
                // An arc is written as a straight L to its end point; its radii, rotation and
                // flags don't appear in the output.
                if (i == 0)
                    // move to the origin when we write here;
                    sb.append("M0,0 ");

                ArcSegment arcSegment = (ArcSegment) segment;
                if (text != null)
                    sb.append(text);
                else
                    sb.append(String.format(Locale.US, "L%.0f,%.0f ",
                            arcSegment.getX(), arcSegment.getY()));
            } else if (type == PathSegment.SegmentType.close) {
                // A close as the first segment gets "M0,0" without a trailing space, so the output
                // is "M0,0Z".
                if (i == 0)
                    // move to the origin when we write here;
                    sb.append("M0,0");

                if (text != null)
                    sb.append(text);
                else
                    sb.append("Z");
            }
        }

        return sb.toString();
    }

    @Override
    public Object clone() {
        SvgElement newSelf = (SvgElement) super.clone();
        if (newSelf != null) {
            try {
                // copyFrom(this) gives the clone new segment objects with the same coordinates, so
                // moving the clone's points leaves this path unchanged.
                newSelf.copyFrom(this);
            } catch (Exception e) {
                // An exception in copyFrom is only printed; the clone is still returned as far as
                // it was copied.
                e.printStackTrace();
            }
        }

        return newSelf;
    }

    @Override
    public void copyFrom(SvgElement toClone) {
        super.copyFrom(toClone);
        // The cast throws ClassCastException if toClone is not an SvgPath. Each segment is rebuilt
        // from its coordinates into a new ArrayList, so source and copy share no segment objects.
        // Cached text is not carried over, so buildPathData formats the copy's segments from their
        // coordinates.
        SvgPath source = (SvgPath) toClone;

        List  newPathSegments = new ArrayList();
        for (PathSegment segment : (List<PathSegment>) source.segments) {
            PathSegment newSegment = null;

            switch (segment.getType()) {
                case moveTo:
                    MoveSegment moveSegment = (MoveSegment) segment;
                    newSegment = new MoveSegment(moveSegment.getX(),
                            moveSegment.getY());
                    break;

                case lineTo:
                    LineSegment lineSegment = (LineSegment) segment;
                    newSegment = new LineSegment(lineSegment.getX(),
                            lineSegment.getY());
                    break;

                case curveToCubic:
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    newSegment = new CubicSegment(cubicSegment.getX3(),
                            cubicSegment.getY3(), cubicSegment.getX1(),
                            cubicSegment.getY1(), cubicSegment.getX2(),
                            cubicSegment.getY2());
                    break;

                case curveToQuadratic:
                    QuadSegment quadSegment = (QuadSegment) segment;
                    newSegment = new QuadSegment(quadSegment.getX2(),
                            quadSegment.getY2(), quadSegment.getX1(),
                            quadSegment.getY1());
                    break;

                case arcTo:
                    ArcSegment arcSegment = (ArcSegment) segment;
                    newSegment = new ArcSegment(arcSegment.getX(),
                            arcSegment.getY(), arcSegment.getRadiusX(),
                            arcSegment.getRadiusY(), arcSegment.getRotation(),
                            arcSegment.isLargeArc(), arcSegment.isSweep());
                    break;

                case close:
                    newSegment = new CloseSegment();
                    break;
            }

            if (newSegment != null)
                newPathSegments.add(newSegment);
        }

        segments = newPathSegments;
        closed = source.closed;
    }

    /**
     * Returns the live list, so changes made through it reach updatePath and buildPathData without
     * any copy.
     */
    public List getSegments() {
        return segments;
    }

    /**
     * Replaces the list without rebuilding the path; call updatePath before the next draw to show
     * it.
     */
    public void setSegments(List segments) {
        this.segments = segments;
    }

    /**
     * Appends without rebuilding the path; a path built earlier keeps its old shape until
     * updatePath runs.
     */
    public void addSegment(PathSegment segment) {
        segments.add(segment);
    }

    /**
     * Returns null when the list is empty.
     */
    public PathSegment getLastSegment() {
        if (segments.size() > 0)
            return (PathSegment) segments.get(segments.size() - 1);

        return null;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public boolean containInBounds(PointF point) {
        // Hit testing uses the rectangle from getBounds, so a point inside the box but off the
        // drawn shape still counts; a null point never does.
        if (point == null)
            return false;

        if (path == null)
            return getBounds().contains(point.x, point.y);

        return getBounds().contains(point.x, point.y);
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPath;
    }

    @Override
    public String getStyleString() {
        return getPaintStyleString();
    }

    /**
     * XML text (no CDATA wrap)
     */
    @Override
    public String getTagBody() {
        StringBuffer sb = new StringBuffer();

        sb.append("<path ");
        sb.append("d=\"");
        // The closed flag is not written; only close segments in the list put a Z into d.
        sb.append(buildPathData(segments));
        sb.append("\" ");
        sb.append(getStyleString());
        sb.append(" />");

        return sb.toString();
    }

    @Override
    public void updatePath() {
        // Reuses the existing Path after rewind instead of allocating a new one on each rebuild.
        if (path == null)
            path = new Path();
        else
            path.rewind();

        List segments = getSegments();

        // a zero-length move/line pair is widened by one pixel so it stays visible
        if (getSegments().size() == 2) {
            PathSegment firstSegment = (PathSegment) getSegments().get(0);
            PathSegment secondSegment = (PathSegment) getSegments().get(1);

            if (firstSegment.getType() == PathSegment.SegmentType.moveTo
                    && secondSegment.getType() == PathSegment.SegmentType.lineTo) {
                MoveSegment moveSegment = (MoveSegment) firstSegment;
                LineSegment lineSegment = (LineSegment) secondSegment;

                // Example: move (50, 50) then line (50, 50) draws to (51, 51); any other
                // two-segment path falls through to the general loop.
                if (moveSegment.getX() == lineSegment.getX()
                        && moveSegment.getY() == lineSegment.getY()) {
                    path.moveTo(moveSegment.getX(), moveSegment.getY());
                    path.lineTo(lineSegment.getX() + 1, lineSegment.getY() + 1);
                    setPath(path);

                    if (isClosed())
                        path.close();

                    return;
                }
            }
        }

        // Each segment becomes one Path call in list order; an arc becomes a straight lineTo its
        // end point, and a close segment closes the current subpath.
        for (PathSegment segment : (List<PathSegment>) segments) {
            PathSegment.SegmentType type = segment.getType();

            if (type == PathSegment.SegmentType.moveTo) {
                MoveSegment moveSegment = (MoveSegment) segment;
                path.moveTo(moveSegment.getX(), moveSegment.getY());
            } else if (type == PathSegment.SegmentType.lineTo) {
                LineSegment lineSegment = (LineSegment) segment;
                path.lineTo(lineSegment.getX(), lineSegment.getY());
            } else if (type == PathSegment.SegmentType.curveToCubic) {
                CubicSegment cubicSegment = (CubicSegment) segment;
                path.cubicTo(cubicSegment.getX1(), cubicSegment.getY1(),
                        cubicSegment.getX2(), cubicSegment.getY2(),
                        cubicSegment.getX3(), cubicSegment.getY3());
            } else if (type == PathSegment.SegmentType.curveToQuadratic) {
                QuadSegment quadSegment = (QuadSegment) segment;
                path.quadTo(quadSegment.getX1(), quadSegment.getY1(),
                        quadSegment.getX2(), quadSegment.getY2());
            } else if (type == PathSegment.SegmentType.arcTo) {
                ArcSegment arcSegment = (ArcSegment) segment;
                path.lineTo(arcSegment.getX(), arcSegment.getY());
            } else if (type == PathSegment.SegmentType.close) {
                path.close();
            }
        }

        // Applies whether or not the list already holds close segments, after all of them have
        // been added.
        if (isClosed())
            path.close();

        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRenderable())
            return;

        if (path == null)
            updatePath();

        if (path != null) {
            Paint fillPaint = createFillPaint();
            canvas.save();

            // Fill is drawn before stroke so the outline stays on top; a null paint skips that
            // pass, and save and restore bracket both calls.
            if (fillPaint != null)
                canvas.drawPath(path, fillPaint);

            Paint strokePaint = createStrokePaint();
            if (strokePaint != null)
                canvas.drawPath(path, strokePaint);

            canvas.restore();
        }
    }

    @Override
    public void translate(float dx, float dy) {
        List  segments = getSegments();

        // Adds (dx, dy) to every stored point, control points included, so a move at (0, 0)
        // shifted by (5, -2) becomes (5, -2) and a cubic end at (10, 10) becomes (15, 8); close
        // segments have no points and fall through the switch.
        for (PathSegment segment : (List<PathSegment>) segments) {
            switch (segment.getType()) {
                case moveTo:
                    MoveSegment moveSegment = (MoveSegment) segment;
                    moveSegment.setX(moveSegment.getX() + dx);
                    moveSegment.setY(moveSegment.getY() + dy);
                    break;

                case lineTo:
                    LineSegment lineSegment = (LineSegment) segment;
                    lineSegment.setX(lineSegment.getX() + dx);
                    lineSegment.setY(lineSegment.getY() + dy);
                    break;

                case curveToCubic:
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    cubicSegment.setX3(cubicSegment.getX3() + dx);
                    cubicSegment.setY3(cubicSegment.getY3() + dy);

                    cubicSegment.setX1(cubicSegment.getX1() + dx);
                    cubicSegment.setY1(cubicSegment.getY1() + dy);

                    cubicSegment.setX2(cubicSegment.getX2() + dx);
                    cubicSegment.setY2(cubicSegment.getY2() + dy);
                    break;

                case curveToQuadratic:
                    QuadSegment quadSegment = (QuadSegment) segment;
                    quadSegment.setX2(quadSegment.getX2() + dx);
                    quadSegment.setY2(quadSegment.getY2() + dy);

                    quadSegment.setX1(quadSegment.getX1() + dx);
                    quadSegment.setY1(quadSegment.getY1() + dy);
                    break;

                // Only the arc's end point moves; its radii and rotation stay as they were, since
                // a shift doesn't change them.
                case arcTo:
                    ArcSegment arcSegment = (ArcSegment) segment;
                    arcSegment.setX(arcSegment.getX() + dx);
                    arcSegment.setY(arcSegment.getY() + dy);
                    break;
            }
        }

        // Rebuilds the Android path so the next draw shows the moved points.
        updatePath();
    }

    @Override
    public void applyScale(float scaleFactor) {
        super.applyScale(scaleFactor);
        List  segments = getSegments();

        // Multiplies every stored point by scaleFactor, so the shape scales about the origin
        // rather than its own centre: a point (10, 20) with factor 1.5 becomes (15, 30).
        for (PathSegment segment : (List<PathSegment>) segments) {
            switch (segment.getType()) {
                case moveTo:
                    MoveSegment moveSegment = (MoveSegment) segment;
                    moveSegment.setX(moveSegment.getX() * scaleFactor);
                    moveSegment.setY(moveSegment.getY() * scaleFactor);
                    break;

                case lineTo:
                    LineSegment lineSegment = (LineSegment) segment;
                    lineSegment.setX(lineSegment.getX() * scaleFactor);
                    lineSegment.setY(lineSegment.getY() * scaleFactor);
                    break;

                case curveToCubic:
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    cubicSegment.setX3(cubicSegment.getX3() * scaleFactor);
                    cubicSegment.setY3(cubicSegment.getY3() * scaleFactor);

                    cubicSegment.setX1(cubicSegment.getX1() * scaleFactor);
                    cubicSegment.setY1(cubicSegment.getY1() * scaleFactor);

                    cubicSegment.setX2(cubicSegment.getX2() * scaleFactor);
                    cubicSegment.setY2(cubicSegment.getY2() * scaleFactor);
                    break;

                case curveToQuadratic:
                    QuadSegment quadSegment = (QuadSegment) segment;
                    quadSegment.setX2(quadSegment.getX2() * scaleFactor);
                    quadSegment.setY2(quadSegment.getY2() * scaleFactor);

                    quadSegment.setX1(quadSegment.getX1() * scaleFactor);
                    quadSegment.setY1(quadSegment.getY1() * scaleFactor);
                    break;

                case arcTo:
                    ArcSegment arcSegment = (ArcSegment) segment;
                    arcSegment.setX(arcSegment.getX() * scaleFactor);
                    arcSegment.setY(arcSegment.getY() * scaleFactor);
                    break;
            }
        }

        updatePath();
    }

    @Override
    public void render(Canvas canvas) {
        // When getPoints returns points, the base render draws. Otherwise a blue stroke 10 wider
        // than the element's stroke, at alpha 100, is drawn along the path first, and draw then
        // paints the element over it.
        if (getPoints() != null && getPoints().size() != 0) {
            super.render(canvas);
        } else {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(Color.BLUE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(getStrokeWidth() + 10);
            strokePaint.setAlpha(100);
            // Builds the path if no earlier call has, so drawPath below gets a non-null path.
            if (path == null) {
                updatePath();
            }
            canvas.drawPath(path, strokePaint);

            draw(canvas);
        }
    }

    @Override
    public ToolType getKind() {
        return ToolType.None;
    }

    /**
     * Returns a new ArrowLine filled from this path by its copyFrom.
     */
    public ArrowLine snapshot() {
        ArrowLine copy = new ArrowLine();
        copy.copyFrom(this);
        return copy;
    }
}
