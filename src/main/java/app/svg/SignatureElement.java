/*
 * Draws a signature image loaded from a file on layer 30, using the grey ghost paint as its
 * highlight. Each drawImage call decodes the bitmap from filePath and maps it into a rectangle
 * measured from the rotation centre. It then rotates the canvas about that centre, draws the
 * optional selection frame and the image, and recycles the bitmap.
 */
package app.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.annotation.ToolType;

public class SignatureElement extends SvgImage {

    @Override
    public ToolType getKind() {
        return ToolType.Signature;
    }

    @Override
    protected Paint getHighlightPaint() {
        return getGhostPaint();
    }

    @Override
    public int getLayer() {
        return 30;
    }

    @Override
    public void drawImage(Canvas canvas, final boolean showSelectionFrame, Paint paint) {
        if(canvas==null) return;


        // image file missing: reload it here and in the parent group
        if(filePath==null || !fileExists(filePath)){
            markIncomplete();
            if(getParent()!=null) getParent().markIncomplete();
        }

        if(!fileExists(filePath) && !fileExists(filePath)) return; //still no image

        // The early returns above come before save, so every save here is matched by the restore
        // at the end.
        canvas.save();

        if (filePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                Rect bmpRect = new Rect(0, 0, bitmap.getWidth(),
                        bitmap.getHeight());
                Rect rect = null;
                // With preserveAspectRatio the position comes from lastX/lastY and the fitted
                // size; otherwise it comes from imageX/imageY and the image size. Both are offset
                // by the rotation centre because the canvas is translated there below, e.g. centre
                // (100,100), imageX 80 and width 40 give left -20 and right 20.
                if (preserveAspectRatio) {

                    rect = new Rect((int) (lastX - getRotationCenter().x),
                            (int) (lastY - getRotationCenter().y),
                            (int) fittedWidth + (int) (lastX - getRotationCenter().x),
                            (int) fittedHeight + (int) (lastY- getRotationCenter().y));
                }else {
                    rect = new Rect((int) (imageX - getRotationCenter().x),
                            (int) (imageY - getRotationCenter().y),
                            (int) getImageWidth() + (int) (imageX - getRotationCenter().x),
                            (int) getImageHeight() + (int) (imageY - getRotationCenter().y));

                }

                canvas.translate(getRotationCenter().x, getRotationCenter().y);

                canvas.rotate(getRotation());

                if(showSelectionFrame) {
                    // The selection frame is padded by 5 px; the rounded border appears only when
                    // a stroke color exists and showSelectionFrame is set.
                    canvas.drawRect(rect.left - 5, rect.top - 5,
                            rect.right + 5, rect.bottom + 5,
                            paint);
                    if(createStrokePaint() != null && showSelectionFrame) {
                        canvas.drawRoundRect(new RectF(rect), 3, 3, createStrokePaint());
                    }
                }

                // bmpRect covers the whole bitmap, which is scaled to fill rect.
                canvas.drawBitmap(bitmap, bmpRect, rect, bitmapPaint);

                // The bitmap is decoded anew on every draw and recycled right after, so nothing
                // from it is kept between frames.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        canvas.restore();
    }

}
