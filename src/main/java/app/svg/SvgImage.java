package app.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import app.board.CompletionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * SvgImage object belongs to "editable" category of graphics.
 */
public class SvgImage extends SvgElement
{
    /* the x coordinate of the image*/
    protected float imageX;

    /* the y coordinate of the image*/
    protected float imageY;

    /* the width of the image*/
    protected float imageWidth;

    /* the height of the image*/
    protected float imageHeight;

    /* rotation amount of the image in degrees. Positive is clockwise*/
    private int rotationDegrees;

    /* the center point for doing rotation of the image*/
    private PointF rotationCenter = new PointF();

    /* file name of the stored image file*/
    protected String fileName;

    /* file path of the stored image file*/
    protected String filePath;

    /* the bitmap data of the image*/
    private Bitmap bitmap = null;

    /* the paint used to render the bitmap*/
    protected Paint bitmapPaint;

    /* if true then preserve aspect ratio of the image*/
    protected boolean preserveAspectRatio = false;

    /**
     * These four fields are set by updatePath, and drawImage uses them as the destination rect
     * when preserveAspectRatio is set.
     */
    protected float lastX;
    protected float lastY;
    protected float fittedWidth;
    protected float fittedHeight;

    /* the paint used to render the selection rectangle of the image*/
    protected Paint selectionPaint;

    /* if true then show the selection rectangle of the image*/
    protected boolean showSelectionFrame = false;

    /**
     * SvgImage
     *
     * Constructor assumes the default drawing attributes.
     */
    public SvgImage()
    {
        // defaults
        bitmapPaint= new Paint();

        bitmapPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * updateCenter
     *
     * Updates the center of rotation
     */
    private void updateCenter()
    {
        // This is the center of the unrotated rect. x=137, y=383, w=591, h=339 give (432.5,
        // 552.5).
        rotationCenter.x = imageX + (imageWidth/2);
        rotationCenter.y = imageY + (imageHeight/2);
    }

    /*
     * syncTransform
     *
     * Copies the image position and size to the inner element, if any.
     */
    private void syncTransform()
    {
        // Without an inner element this does nothing. Otherwise the element's box follows the image
        // rect after every move or resize.
        if (innerElement == null) {
            return;
        }
        innerElement.setOriginX(imageX);
        innerElement.setOriginY(imageY);
        innerElement.setBoxWidth(imageWidth);
        innerElement.setBoxHeight(imageHeight);
    }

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
        // represents super classes
        super.copyFrom(svgElement);

        // shape properties
        SvgImage element = (SvgImage) svgElement;
        // The cast is unchecked: an argument that is not an SvgImage throws ClassCastException
        // after super.copyFrom has already run.
        imageX = element.imageX;
        imageY = element.imageY;
        imageWidth = element.imageWidth;
        imageHeight = element.imageHeight;
        rotationDegrees = element.rotationDegrees;
        rotationCenter = new PointF(element.rotationCenter.x, element.rotationCenter.y);

        // The cached bitmap and the paints are not copied, so the copy decodes its bitmap from
        // filePath when it is first drawn.
        fileName = element.fileName;
        filePath = element.filePath;
        preserveAspectRatio = element.preserveAspectRatio;
    }

    @Override
    public void finishParsing() {
        updateCenter();
        super.finishParsing();
    }

    /**
     * The file is missing or changed: the cached bitmap is dropped, so the next draw decodes it.
     */
    @Override
    public void markIncomplete() {
        bitmap = null;
    }

    /*
     * @see app.svg.SvgElement#getType()
     */
    @Override
    public ElementType getType()
    {
        return ElementType.svgImage;
    }

    /**
     * getImageX
     *
     * Gets the x coordinate of the image.
     *
     * @return the image x coordinate
     */
    public float getImageX()
    {
        return imageX;
    }

    /**
     * setImageX
     *
     * Sets the image x coordinate.
     *
     * @param imageX the image x coordinate
     */
    public void setImageX(float imageX)
    {
        this.imageX = imageX;
    }

    /**
     * getImageY
     *
     * Gets the y coordinate of the image.
     *
     * @return the image y coordinate
     */
    public float getImageY()
    {
        return imageY;
    }

    /**
     * setImageY
     *
     * Sets the image y coordinate.
     *
     * @param imageY the image y coordinate
     */
    public void setImageY(float imageY)
    {
        this.imageY = imageY;
    }

    /**
     * getImageWidth
     *
     * Gets the width of the image.
     *
     * @return the image width
     */
    public float getImageWidth()
    {
        return imageWidth;
    }

    /**
     * setImageWidth
     *
     * Sets the image width.
     *
     * @param imageWidth the image width
     */
    public void setImageWidth(float imageWidth)
    {
        this.imageWidth = imageWidth;
    }

    /**
     * getImageHeight
     *
     * Gets the height of the image.
     *
     * @return the image height
     */
    public float getImageHeight()
    {
        return imageHeight;
    }

    /**
     * setImageHeight
     *
     * Sets the image height.
     *
     * @param imageHeight the image height
     */
    public void setImageHeight(float imageHeight)
    {
        this.imageHeight = imageHeight;
    }

    /**
     * getRotation
     *
     * Returns the rotation angle of the image in degrees.
     *
     * @return the rotation angle in degrees
     */
    public int getRotation()
    {
        return rotationDegrees;
    }

    /**
     * setRotation
     *
     * Sets the rotation angle of the image in degrees.
     *
     * @param rotationDegrees the rotation angle in degrees
     */
    public void setRotation(int rotationDegrees)
    {
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * getRotationCenter
     *
     * Returns the center point for doing the rotation
     *
     * @return the center point for rotation
     */
    public PointF getRotationCenter()
    {
        return rotationCenter;
    }

    /**
     * setRotationCenter
     *
     * Sets the center point for doing the rotation
     *
     * @param rotationCenter the center point for rotation
     */
    public void setRotationCenter(PointF rotationCenter)
    {
        this.rotationCenter = rotationCenter;
    }

    /**
     * getFileName
     *
     * Returns the name of the file storing this image
     *
     * @return the file name for this image
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * setFileName
     *
     * Sets the name of the file storing this image
     *
     * @param fileName the file name for this image
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * getFilePath
     *
     * Returns the full path of the file storing this image
     *
     * @return the file path for this image
     */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * setFilePath
     *
     * Sets the full path of the file storing this image
     *
     * @param filePath the file path for this image
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /*
     * @see app.svg.SvgElement#isEditable()
     */
    @Override
    public boolean isEditable()
    {
        return true;
    }

    /*
     * @see app.svg.SvgElement#selectWithin(java.util.ArrayList, java.util.ArrayList)
     */
    @Override
    public boolean selectWithin(ArrayList graphicIds, ArrayList fieldIds)
    {
        if (graphicIds == null ||
                fieldIds == null)
        {
            return false;
        }

        // The result is true whenever both names are set, but the lists are filled only when the
        // file exists. A group therefore collects an image only if its file is present.
        if (filePath == null || fileName == null)
        {
            return false;
        }

        // check to see if file exists
        File imageFile = new File(filePath);
        if (imageFile.exists())
        {
            graphicIds.add(fileName);
            fieldIds.add(filePath);
        }

        return true;
    }

    /**
     * translate
     *
     * For an object of type SvgImage translation means to translate everything
     * (Rects, Points, and Paths) by the distance delta specified as the parms.
     *
     * @param dx delta of x for the translation
     * @param dy delta of y for the translation
     */
    @Override
    public void translate(float dx, float dy)
    {
        imageX += dx;
        imageY += dy;

        // The center is updated first because updatePath and drawing read it, and the inner element
        // is synced last from the final position.
        updateCenter();

        updatePath();

        syncTransform();
    }

    /**
     * getExtraAttributes
     *
     * Gets all of the attributes not handled specifically by the
     * image.
     *
     * @return string of attributes
     */
    public String getExtraAttributes()
    {
        // get any other existing attributes
        if (attributes == null ||
            attributes.size() == 0)
        {
            return "";
        }

        // remove the attributes written by getTagBody
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");

        // Keys removed above are gone from the stored map for good. If no other keys remain,
        // nothing is written.
        if (attributes.size() == 0)
        {
            return "";
        }

        Boolean firstTime = Boolean.TRUE;
        StringBuffer attributeBuffer = new StringBuffer();

        for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry mapEntry = (Map.Entry) iter.next();

            Object key = mapEntry.getKey();
            String value = (String)mapEntry.getValue();

            if (firstTime)
            {
                firstTime = Boolean.FALSE;
                attributeBuffer.append(String.format(Locale.US," %s=\"%s\" ", key, StringEscapeUtils.escapeXml(value)));
            }
            else
            {
                attributeBuffer.append(String.format(Locale.US,"%s=\"%s\" ", key, StringEscapeUtils.escapeXml(value)));
            }
        }

        return attributeBuffer.toString();
    }

    /**
     * getTagBody
     *
     * This returns the tag content for this svg object. This results in a
     * string like:
     *
     * <image x="137" y="383" width="591" height="339" preserveAspectRatio="none" transform="rotate(0, 433, 552)" xlink:href="{imageFileName}" />
     *
     * @return represents the stored content for this object
     */
    @Override
    public String getTagBody()
    {
        StringBuffer tagBody = new StringBuffer();

        // Coordinates are truncated toward zero by the int casts, e.g. 137.9 is written as 137, so
        // fractional positions are lost on save. The rotation pivot written is rotationCenter.
        tagBody.append(String.format(Locale.US,"<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ",
                (int)imageX, (int)imageY,
                (int)imageWidth, (int)imageHeight,
                rotationDegrees,
                (int)rotationCenter.x, (int)rotationCenter.y));

        // add the styles...
        tagBody.append(getStyleString());

        tagBody.append("xlink:href=\"");
        // A null file name writes an empty href.
        tagBody.append((fileName!=null)?fileName:"");
        tagBody.append("\"");

        // get and any other attributes
        String attributeString = getExtraAttributes();
        if (attributeString.length() > 0)
        {
            tagBody.append(" ");
            tagBody.append(attributeString);
        }

        tagBody.append("/>");

        return tagBody.toString();
    }

    /**
     * updatePath
     *
     * Rebuilds the rotated path of this image and the fitted drawing
     * rectangle.
     */
    @Override
    public void updatePath()
    {
        if (path == null)
        {
            path = new Path();
        }
        else
        {
            // rewind clears the path but keeps its allocated storage for reuse.
            path.rewind();
        }

        // begin the rect paths.
        RectF boundsRect = new RectF(imageX, imageY,
                                     imageX + imageWidth, imageY + imageHeight);

        PointF center = new PointF(boundsRect.centerX(), boundsRect.centerY());

        // setup the rotation matrix
        Matrix rotationMatrix = new Matrix();
        // Rotating about the origin changes only the box size, and the lines below re-center it on
        // the image center. For example, 100x50 at 90 degrees becomes a 50x100 box around the same
        // center.
        rotationMatrix.postRotate(getRotation());
        rotationMatrix.mapRect(boundsRect);

        // finally set the initial bounds
        float width = boundsRect.width();
        float height = boundsRect.height();
        boundsRect.left = center.x - (width/2);
        boundsRect.right = boundsRect.left + width;
        boundsRect.top = center.y - (height/2);
        boundsRect.bottom = boundsRect.top + height;

        // add the original loc and we can always intersect the path, later
        //  on for a faster bounding box
        path.addRect(boundsRect, Path.Direction.CCW);

        lastX = imageX;
        lastY = imageY;
        fittedWidth = width;
        fittedHeight = height;

        // Without a usable cached bitmap the file is decoded on every call, and this decoded
        // bitmap is not kept.
        Bitmap currentBitmap = (bitmap != null && !bitmap.isRecycled()) ? bitmap : BitmapFactory.decodeFile(filePath);

        // fit the bitmap into the bounds when keeping its aspect ratio
        if (currentBitmap != null && preserveAspectRatio)
        {
            // The canvas is rotated when drawing, so the bitmap fits the unrotated image box.
            float widthScale = imageWidth / currentBitmap.getWidth();
            float heightScale = imageHeight / currentBitmap.getHeight();
            // The smaller ratio is used so that the whole bitmap fits. For bounds of 200x100 and a
            // 400x400 bitmap, the scales are 0.5 and 0.25, so the fitted size is 100x100.
            float fitScale = (widthScale > heightScale) ?
                    heightScale : widthScale;

            fittedWidth = currentBitmap.getWidth() * fitScale;
            fittedHeight = currentBitmap.getHeight() * fitScale;

            lastX = imageX;
            lastY = imageY;
        }

        setPath(path);
    }

    public boolean fileExists(String filePath) {
        // A null or empty path counts as missing.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            return new File(filePath).exists();
        }
    }

    /*
     * @see app.svg.SvgElement#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas)
    {
        drawImage(canvas, false, null);
    }

    protected void drawImage(Canvas canvas, boolean showBorder, Paint ghostPaint)
    {
        if (canvas == null)
        {
            return;
        }

        // if this image file does not exist, mark this image and its parent
        if (filePath == null || !fileExists(filePath))
        {
            // A missing file marks both this image and its parent incomplete before drawing is
            // skipped.
            markIncomplete();

            if (getParent() != null)
            {
                getParent().markIncomplete();
            }
        }

        if (!(fileExists(filePath)) && !(fileExists(filePath))) {
            return;
        }

        canvas.save();

        if (filePath != null)
        {
            Bitmap currentBitmap = (bitmap != null && !bitmap.isRecycled()) ? bitmap : BitmapFactory.decodeFile(filePath);

            if (currentBitmap != null)
            {
                // get bitmap dimensions
                Rect src = new Rect(0, 0,
                        currentBitmap.getWidth(),
                        currentBitmap.getHeight());

                Rect dst;
                if (preserveAspectRatio) {
                    // The canvas is translated to the rotation center below, so dst is relative to
                    // that center. For x=100, y=50, w=200, h=100 the center is (200,100) and dst
                    // is (-100,-50,100,50).
                    dst = new Rect((int) (lastX - getRotationCenter().x),
                            (int) (lastY - getRotationCenter().y),
                            (int) fittedWidth + (int) (lastX - getRotationCenter().x),
                            (int) fittedHeight + (int) (lastY - getRotationCenter().y));
                } else {
                    dst = new Rect((int) (imageX - getRotationCenter().x),
                            (int) (imageY - getRotationCenter().y),
                            (int) getImageWidth() + (int) (imageX - getRotationCenter().x),
                            (int) getImageHeight() + (int) (imageY - getRotationCenter().y));
                }

                canvas.translate(getRotationCenter().x, getRotationCenter().y);
                canvas.rotate(getRotation());

                // draw the border and, if enabled, the selection frame
                if (showBorder)
                {
                    // The ghost box extends 5 pixels beyond dst on each side.
                    canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5,
                            ghostPaint);

                    Paint strokePaint = createStrokePaint();
                    if (strokePaint != null && showSelectionFrame)
                    {
                        canvas.drawRoundRect(new RectF(dst), 3, 3, createStrokePaint());
                    }
                }

                canvas.drawBitmap(currentBitmap, src, dst, bitmapPaint);

                // keep the decoded bitmap as cache only while hidden
                if (isHidden() &&
                        bitmap != currentBitmap)
                {
                    bitmap = currentBitmap;
                }

                // A bitmap decoded only for this draw is recycled right away, and a cached one is
                // kept.
                if (bitmap != currentBitmap &&
                        !currentBitmap.isRecycled())
                {
                    currentBitmap.recycle();
                    currentBitmap = null;
                }
            }
        }

        canvas.restore();
    }

    /*
     * @see app.svg.SvgElement#setHidden(boolean)
     */
    @Override
    public void setHidden(boolean hidden)
    {
        super.setHidden(hidden);
        // Showing the image again releases the cache, so the next draw decodes the file again.
        if (!hidden &&
            bitmap != null)
        {
            // release the cached bitmap
            bitmap.recycle();
            bitmap = null;
        }
    }

    /*
     * @see app.svg.SvgElement#applyScale(float)
     */
    @Override
    public void applyScale(float dScale)
    {
        // measurement is in points at this time.
        imageX *= dScale;
        // Position scales as well as size, so the image scales about the origin. x=10 and w=20
        // with dScale 2 give x=20 and w=40.
        imageY *= dScale;
        imageWidth *= dScale;
        imageHeight *= dScale;

        updateCenter();

        updatePath();

        if (innerElement != null) {
            innerElement.applyScale(dScale);
        }

        // This runs after innerElement.applyScale, so the element's origin and box end up equal to
        // the scaled image rect.
        syncTransform();
    }

    /**
     * scaleAroundCenter
     *
     * This function changes image's size while keeping its center in place.
     *
     * @param dScale scaling factor.
     */
    public void scaleAroundCenter(float dScale)
    {
        // The left edge moves back by half the growth, so the center stays put. x=100 and w=200
        // with dScale 1.5 give x=50 and w=300, and the center stays at 200.
        imageX -= (dScale-1) * imageWidth / 2;
        imageY -= (dScale-1) * imageHeight / 2;
        imageWidth *= dScale;
        imageHeight *= dScale;

        updateCenter();

        updatePath();

        if (innerElement != null) {
            innerElement.applyScale(dScale);
        }

        syncTransform();
    }

    /**
     * adjustRotation
     *
     * Subtracts the given angle from the current rotation.
     *
     * @param angleDegrees the angle in degrees
     */
    public void adjustRotation(int angleDegrees)
    {
        // The angle is subtracted: 30 adjusted by 10 gives 20. The inner element is not synced
        // here.
        rotationDegrees -= angleDegrees;

        updateCenter();

        updatePath();
    }

    /*
     * @see app.svg.SvgElement#createStrokePaint()
     */
    @Override
    protected Paint createStrokePaint()
    {
        // A zero alpha means no stroke paint, and callers then skip the selection frame.
        if (DrawStyle.getInstance().getPermissionMode() == 0)
        {
            return null;
        }

        if (selectionPaint == null)
        {
            selectionPaint = new Paint();

            selectionPaint.setAntiAlias(true);
            selectionPaint.setStyle(Paint.Style.STROKE);

            selectionPaint.setStrokeWidth(DrawStyle.getInstance().getLineWidth() * 2);
            selectionPaint.setColor(Color.parseColor("#5252E5"));
        }

        // Width and color are set again on every call, so the shared paint always reflects the
        // current isAttributeAllowed result.
        if (isAttributeAllowed(getUniqueId())) {
            selectionPaint.setStrokeWidth(DrawStyle.getInstance().getLineWidth() * 2);
            selectionPaint.setColor(Color.parseColor("#5252E5"));
        } else {
            selectionPaint.setStrokeWidth(DrawStyle.getInstance().getLineWidth() * 1);
            selectionPaint.setColor(Color.parseColor("#C8C8C8"));
        }

        return selectionPaint;
    }

    public void drawWithPaint(Canvas canvas, Paint paint)
    {
        drawImage(canvas, true, paint);
    }

    /*
     * @see app.svg.SvgElement#render(android.graphics.Canvas)
     */
    @Override
    public void render(Canvas canvas)
    {
        drawImage(canvas, true, getHighlightPaint());
    }

    /*
     * @see app.svg.SvgElement#getKind()
     */
    @Override
    public ToolType getKind()
    {
        return ToolType.Image;
    }

    /*
     * @see app.svg.SvgElement#loadResources()
     */
    @Override
    public void loadResources(final CompletionListener listener)
    {
        // When modelCallback is null, the listener is not called from here.
        if (modelCallback != null)
        {
            modelCallback.fetchResourcePath(getUniqueId(), fileName, new CompletionListener()
            {
                public void onFileReady(String imageFilePath)
                {
                    filePath = imageFilePath;

                    // complete processing current SvgImage
                    listener.onCompleted(null);
                }

                @Override
                public void onStatus(int status, String message)
                {
                    // fall back to the file under the resource folder, if it exists
                    if (!TextUtils.isEmpty(DrawStyle.getInstance().getResourceFolder()))
                    {
                        String resourceFolder = DrawStyle.getInstance().getResourceFolder();
                        // The folder and file name are joined with no separator added between them.
                        if (new File(resourceFolder + fileName).exists())
                        {
                            filePath = resourceFolder + fileName;
                        }
                    }

                    // complete processing current SvgImage
                    listener.onCompleted(null);
                }

                @Override
                public void onCompleted(Object o) {
                    // A non-String result throws ClassCastException here.
                    this.onFileReady((String)o);
                }
            });
        }
    }


    /**
     * toSignature
     *
     * Converts the image to a signature
     */
    public SignatureElement toSignature()
    {
        SignatureElement signature = new SignatureElement();

        signature.copyFrom(this);

        return signature;
    }

    /**
     * toSign
     *
     * Converts the image to a sign
     */
    public SignElement toSign()
    {
        SignElement sign = new SignElement();

        sign.copyFrom(this);
        sign.invalidate();

        return sign;
    }

    /**
     * toTextBlock
     *
     * Converts the image to a text block
     */
    public TextBlock toTextBlock()
    {
        TextBlock textBlock = new TextBlock();

        textBlock.copyFrom(this);
        textBlock.invalidate();

        return textBlock;
    }

    /**
     * toSignCheckbox
     *
     * Converts the image to a sign checkbox.
     */
    public CheckboxSign toSignCheckbox()
    {
        CheckboxSign signCheckbox = new CheckboxSign();

        signCheckbox.copyFrom(this);
        // The box is checked unless the attribute is exactly "0", so a missing value also counts
        // as checked.
        signCheckbox.setChecked(!"0".equals(attributes.get("sign-checkbox-value")));
        signCheckbox.invalidate();

        return signCheckbox;
    }

    /**
     * invalidate
     *
     * Creates a new text area over the image bounds and sets it as
     * the inner element.
     */
    @Override
    public void invalidate()
    {
        // Every call builds a new text area over the current image rect and replaces the previous
        // inner element.
        TextAreaHandle textArea = new TextAreaHandle(this);
        textArea.setOriginX(imageX);
        textArea.setOriginY(imageY);
        textArea.setBoxWidth(imageWidth);
        textArea.setBoxHeight(imageHeight);

        // attempt to align the text horizontally and vertically
        textArea.setTextAlign("center");
        textArea.refresh();

        // drawing styles of the text area
        textArea.setFill(Integer.valueOf(Color.parseColor("#646466")));
        textArea.setStrokeWidth(0);
        textArea.setEditable(false);

        // set the text font
        switch (getLayer())
        {
            case 60:
                // signature label
                textArea.setText(DrawStyle.getInstance().getSignatureLabel());
                break;

            case 70:
                // text block label
                textArea.setText(DrawStyle.getInstance().getTextBlockLabel());
                break;

            default:
                break;
        }

        // set to all paint instances.
        innerElement = textArea;

        return;
    }
}
