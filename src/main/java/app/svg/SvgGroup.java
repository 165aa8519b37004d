package app.svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import app.annotation.ToolType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SvgGroup holds child elements that are drawn with a shared rotation
 * and scale around the center of their bounds.
 */
public class SvgGroup extends SvgElement
{
    /* rotation angle in degrees */
    private float rotation = 0;

    /* offset of the group */
    protected PointF offset = new PointF();

    /* scale */
    private float scale=1.0f;

    /* anchor view, copied along with the group */
    private View anchorView=null;


    /**
     * copyFrom
     *
     * Copies non transient information from the provided instance to
     * this instance.
     *
     * @param svgElement The SvgElement instance to copy
     */
    @Override
    public void copyFrom(SvgElement svgElement)
    {
        // A null argument or one that is not an SvgGroup leaves this instance unchanged, and the
        // parent fields are not copied either.
        if (svgElement == null)
        {
            return;
        }

        if (!(svgElement instanceof SvgGroup))
        {
            return;
        }

        SvgGroup element = (SvgGroup) svgElement;

        // first copy parent
        super.copyFrom(element);

        rotation = element.rotation;
        // The copy gets its own PointF because getBounds writes offset.x and offset.y in place,
        // which would otherwise move the source group's center too.
        offset = new PointF(element.offset.x, element.offset.y);
        scale = element.scale;
        // The anchor view is shared by reference, so both groups point at the same View.
        anchorView = element.anchorView;

    }

    /*
     * @see app.svg.SvgElement#getType()
     */
    @Override
    public ElementType getType()
    {
        return ElementType.svgGroup;
    }

    /**
     * setRotation
     *
     * Sets the rotation angle of the group in degrees.
     *
     * @param rotation the rotation angle
     */
    public void setRotation(float rotation)
    {
        this.rotation = rotation;

    }

    /**
     * Returns current rotation angle in degrees.
     *
     * @return current rotation angle
     */
    public float getRotation()
    {
        return rotation;
    }

    /**
     * setOffset
     *
     * Sets the current offset of the group. Strictly speaking this
     * is not an offset. It is the logical center of the group
     * transformations.
     *
     * @param offset the group center point
     */
    public void setOffset(PointF offset)
    {
        // The caller's PointF is stored as is. getBounds later overwrites its x and y, so the
        // caller's point changes with it.
        this.offset = offset;
    }

    /**
     * getOffset
     *
     * Returns the current center point of the group. Strictly speaking
     * this is not an offset. It is the logical center of group's
     * transformations.
     *
     * @return current center point of group transformations
     */
    public PointF getOffset()
    {
        return offset;
    }

    /**
     * setScale
     *
     * Sets the current scaling factor of the group.
     * @param scale the scaling factor
     */
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * Returns the current scale factor.
     *
     * @return current scale factor.
     */
    public float getScale()
    {
        return scale;
    }

    /**
     * getChildBounds
     *
     * Calculates the union of the bounds of all non audio children,
     * without the group's rotation and scale.
     *
     * @return the non transformed bounding rectangle
     */
    public RectF getChildBounds()
    {
        // The union starts from an empty rect, so the first non-empty child box replaces it. With
        // no countable children the result stays (0,0,0,0), and its center is the origin.
        RectF boundingRect = new RectF();

        for (SvgElement element : (List<SvgElement>) getChildren())
        {
            // A child that throws from getBounds is left out, and the union of the other children
            // is still returned.
            try
            {
                if (!(element instanceof AudioElement))
                {
                    boundingRect.union(element.getBounds());
                }
            }
            catch (Exception e)
            {
                // skip children whose bounds can't be computed
            }
        }

        return boundingRect;
    }

    /**
     * translate
     *
     * Translate represents the distance delta in x or y direction. This is
     * used during move operations.
     *
     * @param transX delta of translate in x direction
     * @param transY delta of translate in y direction
     */
    @Override
    public void translate(float transX, float transY)
    {
        // this is not a real offset.. it is the logical center of scale and rotations
        offset = new PointF(offset.x + transX, offset.y + transY);

        // Every child moves by the same delta as the center, so they stay aligned with the pivot
        // used for scale and rotation.
        for (SvgElement element : (List<SvgElement>) getChildren())
        {
            element.translate(transX, transY);
        }
    }

    @Override
    public void applyScale(float scale) {
        // The offset and all children scale along with the group.
        super.applyScale(scale);
        this.offset.x *= scale;
        this.offset.y *= scale;
        for (SvgElement svgElement : (List<SvgElement>) this.getChildren()) {
            svgElement.applyScale(scale);
        }
    }

    /**
     * applyTransform
     *
     * Applies scaling and rotation transformations to the given canvas.
     *
     * @param canvas the canvas to apply transformations on.
     */
    protected void applyTransform(Canvas canvas)
    {
        // apply scale and rotate around the center
        RectF boundingRect = getChildBounds();
        // The pivot is the center of the child bounds, e.g. bounds (100,50,300,150) give a pivot
        // of (200,100). Canvas calls compose so that points are moved to the pivot, rotated,
        // scaled and moved back. Removing either translate would scale and rotate about the canvas
        // origin. Because the scale is uniform, swapping scale and rotate gives the same result.
        PointF point = new PointF(boundingRect.centerX(), boundingRect.centerY());
        canvas.translate(point.x, point.y);

        canvas.scale(scale, scale);
        canvas.rotate(rotation);

        canvas.translate(-point.x, -point.y);
    }

    /*
     * @see app.svg.SvgElement#isEditable()
     */
    @Override
    public boolean isEditable()
    {
        // for group, return true if there are any child elements
        // that are editable
        // get the graphics within the area and get the count
        ArrayList foundGraphics = new ArrayList();
        ArrayList foundFields = new ArrayList();

        // selectWithin adds graphics only together with fields, so a non-empty graphics list means
        // at least one child reported a field.
        selectWithin(foundGraphics, foundFields);

        if (foundGraphics.size() > 0)
        {
            return true;
        }

        return false;
    }

    /*
     * @see app.svg.SvgElement#selectWithin(java.util.ArrayList, java.util.ArrayList)
     */
    @Override
    public boolean selectWithin(ArrayList graphicIds, ArrayList fieldIds)
    {
        // With a null list nothing is searched and false is returned.
        if (graphicIds == null || fieldIds == null)
        {
            return false;
        }

        List children = getChildren();
        if (children == null ||
            children.size() == 0)
        {
            return false;
        }

        // ask each child
        for (Iterator iter = children.iterator();
             iter.hasNext();)
        {
            SvgElement element = (SvgElement)iter.next();

            // use temp arrays to pass as arrays are always passed by reference
            // this prevents same array from being passed down multiple times
            ArrayList foundGraphics = new ArrayList();
            ArrayList foundFields = new ArrayList();

            element.selectWithin(foundGraphics, foundFields);

            // if matching fields found
            if (foundFields.size() > 0)
            {
                graphicIds.addAll(foundGraphics);
                fieldIds.addAll(foundFields);
            }
        }

        // The result counts every entry in fieldIds, including any the caller passed in before
        // this call.
        return (fieldIds.size() > 0);
    }

    /**
     * attributesToString
     *
     * List the attributes for the group defined in a stored
     * svg file.
     *
     * @return attributes for this group
     */
    public String attributesToString()
    {
        if (attributes == null ||
            attributes.size() == 0)
        {
            return "";
        }

        // remove 'extra' items
        attributes.remove("transform");

        // transform has just been removed from the shared attributes map itself, and that removal
        // persists. getTagBody writes its own transform, so the attribute never appears twice. If
        // transform was the only entry, nothing is written.
        if (attributes.size() == 0)
        {
            return "";
        }

        Boolean firstTime = Boolean.TRUE;
        StringBuffer stringBuffer = new StringBuffer();

        for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry mapEntry = (Map.Entry) iter.next();

            Object key = mapEntry.getKey();
            String value = (String)mapEntry.getValue();

            if (firstTime)
            {
                firstTime = Boolean.FALSE;
                // Only the first entry gets a leading space, and every entry gets a trailing one,
                // e.g. {fill=red, opacity=1} becomes ` fill="red" opacity="1" `. A value that is
                // not a String throws ClassCastException.
                stringBuffer.append(String.format(Locale.US," %s=\"%s\" ", key, value));
            }
            else
            {
                stringBuffer.append(String.format(Locale.US,"%s=\"%s\" ", key, value));
            }
        }

        return stringBuffer.toString();
    }

    /**
     * getTagBody
     *
     * Returns the tag content for this svg object. This results in a
     * string like:
     *
     * <g attributes>
     *      list of children
     * </g>
     *
     * @return represents the stored content for this object
     */
    @Override
    public String getTagBody()
    {
        StringBuffer tagBody = new StringBuffer();
        String value;

        tagBody.append("<g ");

        // Stored attributes are written before the computed transform, which attributesToString
        // has already stripped from the map.
        value = attributesToString();
        if (value.length() > 0)
        {
            tagBody.append(value);
        }

        // transform attributes
        // specify rotate, translate, and scale at this time
        RectF boundingRect = getChildBounds();
        // The center is reset to the child-bounds center on every save, which replaces any center
        // accumulated through translate. SVG applies the list right to left: scale, then translate
        // by c*(1-s), giving scale about c, then rotate about c. For rotation 30, center (200,100)
        // and scale 2, the output is rotate(30.000, 200.000, 100.000) translate(-200.000,
        // -100.000) scale(2.000).
        setOffset(new PointF(boundingRect.centerX(), boundingRect.centerY()));
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        tagBody.append(String.format(Locale.US," transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"",
                            getRotation(), getOffset().x, getOffset().y,
                                getOffset().x * (1.0 - getScale()), getOffset().y * (1.0 - getScale()),
                                    getScale()));

        // any other attributes
        if (getElementId() != null &&
            getElementId().length() > 0)
        {
            tagBody.append(" id=\"");
            tagBody.append(getElementId());
            tagBody.append("\" ");
        }

        tagBody.append(">");

        // append the tag of each child
        List children = getChildren();
        if (children != null &&
                children.size() > 0)
        {
            for (Iterator iter = children.iterator();
                 iter.hasNext();)
            {
                SvgElement element = (SvgElement)iter.next();

                String elementBody = element.getTagBody();
                // Children that return a null or empty body add nothing to the output.
                if (elementBody != null &&
                    elementBody.length() != 0)
                {
                    tagBody.append(elementBody);
                }
            }
        }

        tagBody.append(" </g>");

        return tagBody.toString();
    }


    /*
     * @see app.svg.SvgElement#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas)
    {
        drawChildren(canvas, false);
    }

    /**
     * drawChildren
     *
     * Draws all children with the group transform applied. Images are
     * drawn with their ghost paint when checkImage is set.
     */
    protected void drawChildren(Canvas canvas, boolean checkImage)
    {
        // A group that is not renderable draws nothing and leaves the canvas state untouched.
        if (!isRenderable())
        {
            return;
        }

        // The save and restore pair keeps the group transform from applying to whatever is drawn
        // after the group.
        canvas.save();

        // apply the transform of the group on to the canvas
        applyTransform(canvas);

        // group has multiple childen
        for (SvgElement element : (List<SvgElement>) getChildren())
        {
            boolean isSelected = element.isSelected();

            // do not allow child objects to be selected independently
            element.setSelected(false);

            // if its an image element
            if (element.getKind() == ToolType.Image && checkImage)
            {
                // This cast relies on ToolType.Image being reported only by SvgImage instances.
                // Any other element of that kind would throw ClassCastException.
                SvgImage imageElement = (SvgImage)element;
                imageElement.drawWithPaint(canvas, element.getGhostPaint());
            }
            else
            {
                element.draw(canvas);
            }

            // Each child's selection flag is put back after drawing, so drawing leaves selection
            // state as it found it.
            element.setSelected(isSelected);
        }

        canvas.restore();

        return;
    }

    /*
     * @see app.svg.SvgElement#getBounds()
     */
    @Override
    public RectF getBounds()
    {
        RectF boundingRect = getChildBounds();

        RectF returnRect = new RectF();
        Matrix myMatrix = new Matrix();
        myMatrix.postRotate(rotation);
        // The center is overwritten in place with the child-bounds center, which also changes any
        // PointF handed to setOffset or returned by getOffset.
        offset.x = boundingRect.centerX();
        offset.y = boundingRect.centerY();
        myMatrix.postTranslate(offset.x, offset.y);
        myMatrix.postScale(scale, scale);

        // Only the size of the mapped box is used, so the translate step does not affect the
        // result. With child bounds of 100x50 centered at (200,100), rotation 90 and scale 2, the
        // box is 100 wide and 200 tall, and the method returns (150,0,250,200).
        myMatrix.mapRect(returnRect, boundingRect);

        // determine new center
        float width = returnRect.width();
        float height = returnRect.height();

        float centerX = offset.x;
        float centerY = offset.y;

        // return basic rectangle
        return new RectF(centerX - (width/2), centerY -(height/2), centerX + (width/2), centerY + (height/2));
    }

    /*
     * @see app.svg.SvgElement#getKind()
     */
    @Override
    public ToolType getKind()
    {
        return ToolType.None;
    }

    /**
     * copyAsAudioBubble
     *
     * Creates an AudioBubble that copies this group.
     */
    public AudioBubble copyAsAudioBubble()
    {
        AudioBubble signatureGroup = new AudioBubble();
        signatureGroup.copyFrom(this);

        return signatureGroup;
    }
}
