/*
 * Holds the state shared by the drawable SVG shapes: colours, stroke settings, the cached Path and
 * bounds, parent and child links, and a unique id. Subclasses build their outline in updatePath
 * and hand it to setPath, which keeps the cached bounds in step. getBounds, hit-testing, handle
 * drawing and the viewport checks all read from that path. Fill and stroke colours come from
 * explicit values first and otherwise from a Style parsed out of the style attribute. Hidden
 * state, model callbacks and resource loading are pushed down to children, while the unique id and
 * hidden state are looked up through the parent chain.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import app.board.CompletionListener;
import app.callback.ShapeCreationCallback;
import binder.entity.Person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for SVG element classes.
 */
public abstract class SvgElement extends Shape implements Serializable{
    private static final String TAG = "SvgElement";

    public enum ElementType {
        svgGroup,
        svgPath,
        svgRect,
        svgCircle,
        svgEllipse,
        svgLine,
        svgPolyline,
        svgPolygon,
        svgText,
        svgImage,
        svgAudio
    }

    /**
     * Defaults: width 2, no stroke or fill colour, opacity 255 and round caps; a null colour means
     * that part is not painted.
     */
    private float strokeWidth = 2f;
    private Integer stroke = null;
    private Integer fill = null;
    private Integer opacity = 255;
    private Paint.Cap strokeCap = Paint.Cap.ROUND;

    /**
     * Handle sizes are in unscaled units; drawHandles and getHandleBounds multiply them by scale.
     */
    protected static int handleRadius = 16;
    private static int handleStrokeWidth = 2;
    private static int pointRadius = 10;

    /**
     * Holds the last factor given to applyScale, not a product of all calls, and sizes only the
     * handles.
     */
    private float scale = 1.0f;
    private Style style = null;
    protected Path path = null;
    /**
     * When set, isRenderable returns false, so the subclasses' draw paints nothing; copyFrom
     * carries it over.
     */
    private boolean locked2 = false;

    // raw map of attribute definitions
    protected Map<String, String> attributes = null;

    private SvgGroup parent = null;
    private Boolean hidden = false;
    /**
     * Raw list of child elements, null for plain shapes; each entry is cast to SvgElement wherever
     * it is walked.
     */
    private List children = null;
    /**
     * Cached copy of getBounds, refreshed by setPath.
     */
    private RectF bounds = null;
    private Paint handlePaint = new Paint();
    protected Paint highlightPaint;
    protected Paint ghostPaint;
    /**
     * Number of children that have reported completion during the current loadResources call.
     */
    private int pendingCount = 0;
    protected Paint defaultPaint = new Paint();

    private String elementId;
    private String uniqueId;

    protected ShapeCreationCallback modelCallback;

    protected TextAreaHandle innerElement;
    protected int zIndex = -1;

    @Override
    public Object clone() {
        SvgElement result = null;
        // The inherited clone gives a shallow copy; copyFrom then replaces the shared mutable
        // fields such as path, bounds, children and attributes with copies of their own.
        result = (SvgElement) super.clone();
        if (result != null) {
            ((SvgElement) result).copyFrom(this);
        }
        return result;
    }

    public SvgElement copy() {
        return (SvgElement) this.clone();
    }

    /**
     * Path and bounds are copied, so moving the copy leaves the source as it was; the style, which
     * nothing changes after parsing, is shared.
     */
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        this.elementId = other.elementId;
        this.uniqueId = other.uniqueId;
        this.style = other.style;
        this.bounds = other.bounds == null ? null : new RectF(other.bounds);
        this.stroke = other.stroke;
        this.opacity = other.opacity;
        this.strokeCap = other.strokeCap;
        this.strokeWidth = other.strokeWidth;
        this.fill = other.fill;
        this.path = other.path == null ? null : new Path(other.path);
        this.locked2 = other.locked2;
        if(other.children != null) {
            this.children = new ArrayList();
            for (Object o : other.children) {
                // Each child is deep-copied and reparented to the copy, which is cast to SvgGroup
                // for this, so only group elements can own children here.
                SvgElement e = ((SvgElement)o).copy();
                e.setParent((SvgGroup)this);
                children.add(e);
            }
        }
        if(other.attributes != null) {
            // A new map, so later edits to either element's attributes do not reach the other.
            this.attributes = new HashMap<>(other.attributes);
        } else {
            this.attributes = null;
        }
        this.hidden = other.hidden;
        if(other.innerElement != null){
            this.innerElement = (TextAreaHandle) other.innerElement.clone();
        }
    }

    public void setParent(final SvgGroup parent) {
        this.parent = parent;
    }

    public SvgGroup getParent() {
        return parent;
    }

    public void setHidden(final boolean hidden) {
        // The flag is written down the whole subtree, so hiding a group also sets every
        // descendant's own flag.
        this.hidden = hidden;
        if(getChildren() != null) {
            for (Object o : getChildren()) {
                ((SvgElement) o).setHidden(hidden);
            }
        }
    }

    public Boolean isHidden() {
        if(getParent() != null) {
            // An element reports hidden if it or any ancestor is, e.g. a visible child of a hidden
            // group returns true.
            return hidden || getParent().isHidden();
        }
        return hidden;
    }

    public void setChildren(ArrayList children) {
        this.children = children;

    }

    public List getChildren() {
        return children;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String id) {
        this.elementId = id;
    }

    public Style getStyle() {
        return style;
    }

    public Integer getFill() {
        // An explicit fill from setFill wins over the style's fill declaration; null from both
        // means no fill paint is created.
        if (fill != null) {
            return fill;
        }
        if (style != null) {
            return style.getColor("fill");
        }
        return null;
    }

    public void setFill(final Integer fill) {
        this.fill = fill;
    }

    public Integer getStroke() {
        // Same precedence as getFill: the explicit stroke first, then the style's stroke
        // declaration.
        if (stroke != null) {
            return stroke;
        }
        if (style != null) {
            return style.getColor("stroke");
        }
        return null;
    }

    public void setStroke(final Integer stroke) {
        this.stroke = stroke;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(final Integer opacity) {
        this.opacity = opacity;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(final float width) {
        this.strokeWidth = width;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public void setStrokeCap(final Paint.Cap cap) {
        this.strokeCap = cap;
    }

    public static class Style implements Serializable{
        HashMap declarations = new HashMap();

        private Style(final String styleString) {
            // A null style string leaves the map empty, so getColor returns null for every name.
            if (styleString == null) {
                return;
            }

            // Entries are split on ';' and then on ':', falling back to '=', so
            // "fill:#ff0000;stroke=blue" yields two entries; a piece such as "a:b:c" with no
            // single '=' is dropped.
            final String[] declarationArray = styleString.split(";");
            for (String declaration : declarationArray) {
                final String[] nameAndValue = declaration.split(":");
                if (nameAndValue.length == 2) {
                    declarations.put(nameAndValue[0].trim(), nameAndValue[1].trim());
                }
                else {
                    final String[] nameEqualsValue = declaration.split("=");
                    if (nameEqualsValue.length == 2) {
                        declarations.put(nameEqualsValue[0].trim(), nameEqualsValue[1].trim());
                    }
                }
            }
        }

        @SuppressWarnings("unused")
        public static String colorToCss(final Integer color) {
            // A null colour is written as black, and the alpha channel is dropped, so only the RGB
            // part reaches the CSS.
            if (color == null) {
                return "rgb(0,0,0)";
            }
            final int red = Color.red(color);
            final int green = Color.green(color);
            final int blue = Color.blue(color);
            return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        private Integer toOpaqueColor(int value) {
            // if no alpha channel specified then set to fully opaque
            if ((value & 0xFF000000) == 0) {
                // A zero top byte is read as no alpha given, e.g. 0x00FF00 becomes 0xFF00FF00; a
                // colour that is meant to be fully transparent is made opaque as well.
                value |= 0xFF000000;
            }
            return Integer.valueOf(value);
        }

        @SuppressWarnings("unused")
        public String getDeclaration(final String name) {
            return (String) declarations.get(name);
        }

        public Integer getColor(final String name) {
            final String colorString = (String) declarations.get(name);
            if (colorString == null) {
                return null;
            }
            int colorVal;

            if (colorString.startsWith("#")) {
                try
                {
                    // The digits after '#' are parsed as one number, so "#ff8000" gives 0xFF8000
                    // before alpha is added; malformed digits return null.
                    colorVal = Integer.parseInt(colorString.substring(1), 16);
                    return toOpaqueColor(colorVal);
                }
                catch (NumberFormatException e) {
                    return null;
                }
            }
            else if (colorString.startsWith("rgb(")) {
                String colorSubString;

                // After "rgb(" the bracket and whitespace are stripped, so "rgb(10, 20, 30)"
                // becomes "10,20,30".
                colorSubString = colorString.substring(4);
                colorSubString = colorSubString.replace(")", "");
                colorSubString = colorSubString.replace(" ", "");
                colorSubString = colorSubString.replace("\t", "");
                colorSubString = colorSubString.replace("\n", "");

                try {
                    int red, green, blue;

                    String[] parts = colorSubString.split(",");
                    if (parts.length != 3) {
                        return null;
                    }
                    red = Integer.parseInt(parts[0], 10);
                    green = Integer.parseInt(parts[1], 10);
                    blue = Integer.parseInt(parts[2], 10);

                    // Components are not range-checked; each one is shifted into its byte, so
                    // 10,20,30 gives 0x0A141E before alpha is added.
                    colorVal = red << 16 | green << 8 | blue;

                    return toOpaqueColor(colorVal);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            else if (colorString.startsWith("rgba(")) {
                String colorSubString;
                colorSubString = colorString.substring(5);
                // rgba is organized by Red-Green-Blue-Alpha
                colorSubString = colorSubString.replace(")", "");
                colorSubString = colorSubString.replace(" ", "");
                colorSubString = colorSubString.replace("\t", "");
                colorSubString = colorSubString.replace("\n", "");
                try {
                    int red, green, blue, trans;
                    String[] parts = colorSubString.split(",");
                    if (parts.length != 4) {
                        return null;
                    }
                    red = Integer.parseInt(parts[0], 10);
                    green = Integer.parseInt(parts[1], 10);
                    blue = Integer.parseInt(parts[2], 10);
                    trans = Integer.parseInt(parts[3], 10);
                    // The alpha must be a whole number; it is placed in the top byte as given,
                    // without toOpaqueColor, so "rgba(255,0,0,128)" gives 0x80FF0000, while a
                    // fractional alpha such as 0.5 fails to parse and returns null.
                    colorVal = trans << 24 | red << 16 | green << 8 | blue;

                    return colorVal;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // Any other form, named colours included, yields null, so the element is drawn without
            // that colour.
            return null;
        }
    }

    public String getStyleString() {
        return "";
    }

    /**
     * The style attribute the shapes write: fill and stroke as rgb(), stroke opacity, width and
     * cap.
     */
    protected String getPaintStyleString() {
        // Opacity 0–255 is written as a fraction, with 255 giving 1.000000. The width is
        // truncated, so 2.7 becomes 2, and the same value serves as the miter limit. The linejoin
        // is fixed at round, and any cap other than ROUND is written as butt.
        return String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                getFill() != null ? Style.colorToCss(getFill()) : "none",
                getStroke() != null ? Style.colorToCss(getStroke()) : "none",
                getOpacity() * 1.0 / 255, (int) getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt", "round", (int) getStrokeWidth());
    }

    /**
     * The points as an SVG points list, "x1,y1 x2,y2".
     */
    protected static String getPointsString(List points) {
        StringBuilder sb = new StringBuilder();
        for (Object o : points) {
            PointF p = (PointF) o;
            // %.0f rounds each coordinate, so (1.4,2.6) followed by (3,4) gives "1,3 3,4"; an
            // empty list gives an empty string.
            sb.append(sb.length() > 0 ? " " : "").append(String.format(Locale.US, "%.0f,%.0f", p.x, p.y));
        }
        return sb.toString();
    }

    /**
     * Scales the points in place, e.g. coef 2 moves (3,4) to (6,8).
     */
    protected static void scalePoints(List points, float coef) {
        for (Object o : points) {
            PointF p = (PointF) o;
            p.x *= coef;
            p.y *= coef;
        }
    }

    public abstract String getTagBody();

    public abstract SvgElement.ElementType getType();

    Paint createFillPaint() {
        final Integer color = getFill();
        Paint paint = null;
        if (color != null) {
            // A new anti-aliased paint on each call, or null when no fill colour resolves, so
            // callers skip the fill; opacity is applied only to the stroke paint.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        return paint;
    }

    Paint createStrokePaint() {
        final Integer color = getStroke();
        Paint paint = null;
        if (color != null) {
            (paint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            // setAlpha after setColor replaces the colour's own alpha with opacity, so an rgba
            // alpha does not reach the stroke.
            paint.setAlpha(opacity);
            paint.setStrokeCap(strokeCap);
        }
        return paint;
    }

    public void refresh() {
        updatePath();
    }

    public void updatePath() {
    }

    /**
     * Runs once the parser has set every attribute: rebuilds the path from them.
     */
    public void finishParsing() {
        updatePath();
    }

    /**
     * Called on every draw while the element's resource file is missing or changed; elements that
     * cache what they load from it drop the cache here.
     */
    public void markIncomplete() {
    }

    @Override
    public RectF getBounds() {
        // A missing path is built on demand; if it is still null, the result is an empty rectangle
        // at the origin, widened by the stroke inset when a stroke is set.
        if (path == null) {
            updatePath();
        }
        RectF r = new RectF();
        if (path != null) {
            path.computeBounds(r, true);
        }
        if (getStroke() != null) {
            // Each side grows by the full stroke width, e.g. an outline spanning 10 to 20 with
            // width 2 reports 8 to 22.
            r.inset(-strokeWidth, -strokeWidth);
        }
        return r;
    }

    public Rect getHandleBounds() {
        final Rect rect = new Rect();
        getBounds().roundOut(rect);
        // The margin is one handle radius plus a pixel, 17 at scale 1, so handle circles drawn on
        // the outline's corners fall inside the rect.
        int margin = Math.round(handleRadius * scale)+1;
        rect.left -= margin;
        rect.top -= margin;
        rect.right += margin;
        rect.bottom += margin;
        return rect;
    }

    public void applyScale(float scale) {
        // The stroke width compounds across calls but scale is replaced, so two calls with 2 leave
        // the width at four times its start and scale at 2; subclasses call this first and then
        // scale their own coordinates.
        this.scale = scale;
        strokeWidth = scale * strokeWidth;
    }

    public void translate(float dx, float dy){};

    @SuppressWarnings("unused")
    public void translateBy(float dx, float dy, boolean hasGroupAction){
        // hasGroupAction is not read, so this moves the element exactly as translate does.
        translate(dx, dy);
    }

    // translate by the given amount, undoing the move if it leaves the viewport
    public void translateClamped(float dx, float dy) {
        translate(dx, dy);
        // If the moved bounds leave the viewport, the opposite move restores the old position;
        // with no viewport set, every move is kept.
        if (!isWithinViewport()) {
            translate(-dx, -dy);
        }

    }

    public boolean isRenderable() {
        // Selected and locked2 elements are skipped by the subclasses' draw.
        return !isSelected() && !locked2;
    }

    public void draw(Canvas canvas) {
    }

    public boolean contains(float x, float y) {
        // A hit anywhere inside the stroke-widened bounding box counts, not just on the outline.
        if (getBounds().contains(x, y)) {
            return true;
        }
        return false;
    }

    private float distance(PointF p1,PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Written by hitTestPoint with the touched handle, and by subclasses while resizing.
     */
    protected PointF nearestPoint;

    public boolean hitTestPoint(PointF pt) {
        // The catch distance is twice the unscaled handle radius, 32 units at any scale; the first
        // point in list order within it wins and is kept in nearestPoint.
        float radius3 = handleRadius * 2;
        List pointList = getPoints();
        PointF p;

        if (pointList != null) {
            for (Object obj : pointList) {
                p =(PointF)obj;
                if (distance(pt, p) <= radius3) {
                    nearestPoint = p;
                    return true;
                }
            }
        }
        return false;
    }

    public void render(Canvas canvas) {
        // Handles are drawn after the shape so they sit on top; elements whose getPoints returns
        // null get none.
        draw(canvas);
        drawHandles(canvas);
    }

    public List getPoints() {
        return null;
    }

    protected void drawHandles(Canvas canvas) {
        final List pointList = getPoints();
        PointF point;
        Paint paint = handlePaint;

        if (pointList != null) {
            for (Object obj : pointList) {
                point = (PointF) obj;
                // The shared handlePaint is reset for each layer of each handle: a blue ring of
                // radius 16×scale, a white disc of 14×scale inside it and a blue dot of 10×scale,
                // e.g. radii 32, 28 and 20 at scale 2.
                paint.setAntiAlias(true);
                paint.setAlpha(200);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(handleStrokeWidth * scale);
                canvas.drawCircle(point.x, point.y, handleRadius * scale, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(point.x, point.y, (handleRadius - handleStrokeWidth) * scale, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLUE);
                canvas.drawCircle(point.x, point.y, pointRadius * scale, paint);
            }
        }
    }

    @SuppressWarnings("unused")
    public void resizeToPoint(float x, float y) {
    }

    @Override
    public String toString() {
        // The id printed is the effective one, which may come from an ancestor.
        return "uniqueId = " + getUniqueId() + ", " + getType();
    }

    public boolean isInteractive() {
        return true;
    }

    protected Paint getHighlightPaint() {
        // Created once and then reused; the signature element returns the ghost paint here
        // instead.
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.CYAN);
        }
        return highlightPaint;
    }

    protected Paint getGhostPaint() {
        if (ghostPaint == null) {
            ghostPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ghostPaint.setStyle(Paint.Style.FILL);
            ghostPaint.setColor(Color.GRAY);
            ghostPaint.setAlpha(127); // 50% transparent
        }
        return ghostPaint;
    }

    public abstract ToolType getKind();

    public void setModelCallback(ShapeCreationCallback modelCallback) {
        this.modelCallback = modelCallback;
        if(children != null){
            for(SvgElement child : (List<SvgElement>)children){
                // The callback is handed down recursively, so every descendant reports to the same
                // model callback.
                child.setModelCallback(modelCallback);
            }
        }

    }

    public void loadResources(final CompletionListener listener) {
        if(children != null && children.size() > 0){
            // pendingCount is reset, and each child's completion increments it. The listener fires
            // once the count equals the number of children. A child that reports only through
            // onStatus is just logged, and the listener is then not called.
            pendingCount = 0;
            for(SvgElement child:(List<SvgElement>)children){
                child.loadResources(new CompletionListener<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        pendingCount++;
                        if(pendingCount == children.size()){
                            listener.onCompleted(null);
                        }
                    }

                    @Override
                    public void onStatus(int errorCode, String message) {
                        Log.d(TAG, "onError() called with: errorCode = [" + errorCode + "], message = [" + message + "]");
                    }
                });
            }
        }else{
            // Elements without children complete at once, inside this call.
            listener.onCompleted(null);
        }
    }

    public void setUniqueId(final String id) {
        this.uniqueId = id;
    }

    public String getUniqueId() {
        // An element without its own id uses that of the nearest ancestor that has one, so all
        // parts of a group share the group's id.
        if (uniqueId == null && getParent() != null)
        {
            return getParent().getUniqueId();
        }
        else
        {
            return uniqueId;
        }
    }

    /**
     * Layer 0 by default; subclasses return other values, such as 30 for signatures.
     */
    public int getLayer() { return 0; }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SvgElement)) {
            return false;
        }

        // Equality is by effective unique id: an element with no id equals nothing, itself
        // included, and a child without its own id equals its parent.
        if (getUniqueId() == null) {
            return false;
        }

        if (obj != null && getUniqueId().equals(((SvgElement)obj).getUniqueId())) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setStyleString(final String styleString) {
        // Each call replaces the parsed style; explicit fill and stroke values still take
        // precedence in getFill and getStroke.
        style = new Style(styleString);
    }

    public TextAreaHandle getInnerElement(){
        return innerElement;
    }

    public void invalidate() {
    }

    @SuppressWarnings("unused")
    public boolean isGroup() {
        return false;
    }

    public void setPath(final Path path) {
        this.path = path;
        if (path != null) {
            // The cached bounds come from getBounds and so include the stroke inset; path is
            // already set, so getBounds does not call updatePath again.
            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(getBounds());
        }
        else if (bounds != null) {
            // Clearing the path empties the cached bounds but keeps the RectF object.
            bounds.setEmpty();
        }
    }

    /**
     * The getPermissionMode() value selects the rule. For 1, access is allowed when the creator is unknown
     * or equals getCurrentUser(). For 3 it is always denied. For 2 it is allowed only when the creator
     * equals getOwner(). Any other value allows it.
     */
    protected boolean isAttributeAllowed(final String createdBy) {
        if(DrawStyle.getInstance().getPermissionMode() == 1){
            Person user = DrawStyle.getInstance().getCurrentUser();
            Person creator = DrawStyle.getInstance().getUserById(createdBy);

            if (creator == null) //allow modifications if the creator is unknown
            {
                return true;
            }

            // With a known creator, access needs a current user equal to that creator; no current
            // user means denial.
            if (user != null) return user.equals(creator);
            else return false;
        }
        else if(DrawStyle.getInstance().getPermissionMode() == 3){
            return false;
        }
        else if(DrawStyle.getInstance().getPermissionMode() == 2){
            // Mode 2 denies access when no owner is set.
            if(DrawStyle.getInstance().getOwner()!=null) {
                return DrawStyle.getInstance().getOwner().equals(DrawStyle.getInstance().getUserById(createdBy));
            }else return false;
        }
        return true;
    }

    protected  boolean isInsideViewport(RectF rect){
        RectF bounds = DrawStyle.getInstance().getBounds();
        if(bounds == null){
            return true;
        }else if(!bounds.contains(rect)){
            return false;
        }
        return true;
    }

    /**
     * Where the element lies on screen; on the view-coordinate copies the layers hand out, these
     * are its bounds.
     */
    public RectF getScreenBounds() {
        return getBounds();
    }

    public boolean isWithinViewport() {
        return isInsideViewport(getBounds());
    }
}
