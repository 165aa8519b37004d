/*
 * Displays a page bitmap that the user can zoom and pan, fitted into the view by a base matrix.
 * setPageSize stores the page width and height in pivotX and pivotY, and computeFitMatrix turns
 * them into baseMatrix, which shrinks the page to fit and centers it; baseMatrix is recomputed on
 * layout and before each new bitmap. fitImage maps the bitmap's pixel size onto that page
 * rectangle, and the base class's displayMatrix carries the user's zoom and pan. Each
 * getImageViewMatrix call composes baseMatrix then displayMatrix into drawMatrix and passes it to
 * every MatrixListener.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.belrazo.binder.ui.annotation.pageview.common.BaseImageLayer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackgroundImageLayer extends BaseImageLayer implements TouchLayer
{

	private List<MatrixListener> matrixListeners = new ArrayList<MatrixListener>();
	private Matrix baseMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();

	public float scale;
	private float pivotX;
	private float pivotY;

	public BackgroundImageLayer(Context context)
	{
		super(context);
	}

	@Override
	public boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF)
	{
		// The value handed to scaleTo is at least 1: a pinch factor of 0.6 becomes 1, while 2.5 is
		// kept.
		if(callback.getBitmap()==null) return false;
		Log.d("BackgroundILayer", "scaleTo() called with: scaleFactor = [" + scaleFactor + "], focusX = [" + pivotX + "], focusY = [" + pivotY + "], deltaFactor = [" + deltaSF + "]");
		if (scaleFactor >= 1) {
			scale = scaleFactor;
		} else {
			scale = 1;
		}
		this.scaleTo(scale, pivotX, pivotY);
		return true;
	}

	@Override
	public boolean handleScroll(float distanceX, float distanceY)
	{
		if(callback.getBitmap()==null) return false;
		Log.d("BackgroundILayer", "scrollBy() called with: dx = [" + distanceX + "], dy = [" + distanceY + "]");
		clampScroll(distanceX, distanceY);
		return true;
	}

	@Override
	public boolean toggleZoom(float pivotX, float pivotY)
	{
		// The step is chosen from the stored scale, which a pinch may leave between steps: 1.5
		// goes to 2, 3 goes to 4, and 4 or more, such as 6 after a pinch, goes to 1.
		if(callback.getBitmap()==null) return false;
		//zoom in to 2X, then to 4X, then back to 1X
		if (scale < 2) {
			scale = 2;
		} else if (scale < 4) {
			scale = 4;
		} else {
			scale = 1;
		}
		handleScale(scale, pivotX, pivotY, 0);
		return true;
	}

	@Override
	public boolean handleKey(int keyCode)
	{
		return false;
	}

	@Override
	public boolean canTouchAt(float x, float y)
	{
		return false;
	}

	@Override
	public void deactivate()
	{

	}

	@Override
	public void activate()
	{

	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Reuses the page size kept by setPageSize, so the fit follows the view's new width and
		// height.
		computeFitMatrix(pivotX, pivotY, baseMatrix);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setPageSize(float width, float height)
	{
		pivotX = width;
		pivotY = height;
		//compute the new base matrix
		computeFitMatrix(width, height, baseMatrix);
	}

	/**
	 * With a 1000 by 800 view, a 500 by 1000 page and a minZoom of at least 0.8, the ratios are 2
	 * and 0.8, so baseScale is 0.8, the page becomes 400 by 800 and is shifted by (300, 0).
	 */
	protected void computeFitMatrix(float iw, float iy, Matrix m) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		m.reset();
		//first, scale to fit the view, capped at minZoom
		float baseScale = Math.min(
				Math.min(viewWidth / iw, minZoom),
				Math.min(viewHeight / iy, minZoom));
		m.postScale(baseScale, baseScale);

		//second, center in the view
		float tw = (viewWidth - iw * baseScale) / 2;
		float th = (viewHeight - iy * baseScale) / 2;
		m.postTranslate(tw, th);
	}


	/**
	 * The image covers the page's rectangle from computeFitMatrix, whatever its pixel size.
	 */
	@Override protected void fitImage(Matrix matrix, float width, float height)
	{
		// Without a page size the base class's own fit is used; otherwise a 2000 by 2600 bitmap on
		// a 1000 by 1300 page is scaled by 0.5 in each direction, then placed by baseMatrix.
		if (pivotX <= 0 || pivotY <= 0) {
			super.fitImage(matrix, width, height);
			return;
		}
		matrix.postScale(pivotX / width, pivotY / height);
		matrix.postConcat(baseMatrix);
	}

	@Override protected void clampScroll(float distanceX, float distanceY)
	{
		float currentX = getValue(imageViewMatrix, Matrix.MTRANS_X);
		float currentY = getValue(imageViewMatrix, Matrix.MTRANS_Y);
		float currentScale = getValue(imageViewMatrix, Matrix.MSCALE_X);

		float scaledWidth = callback.getRotatedWidth() * currentScale;
		float scaledHeight = callback.getRotatedHeight() * currentScale;

		// The distance is limited so that the current translation plus the distance stays between
		// contentWidth minus scaledWidth and 0; a page no wider than the content gets no
		// horizontal scroll. With contentWidth 1000, scaledWidth 2000 and currentX -300, distances
		// from -700 to 300 are allowed.
		if (contentWidth >= scaledWidth) {
			distanceX = 0;
		} else {
			float minX = contentWidth - scaledWidth - currentX;
			float maxX = -currentX;
			if (distanceX < minX) {
				distanceX = minX;
			}
			if (distanceX > maxX) {
				distanceX = maxX;
			}

		}
		if (contentHeight >= scaledHeight) {
			distanceY = 0;
		} else {
			float minY = contentHeight - scaledHeight - currentY;
			float maxY = -currentY;
			if (distanceY < minY) {
				distanceY = minY;
			}
			if (distanceY > maxY) {
				distanceY = maxY;
			}
		}
		super.clampScroll(distanceX, distanceY);
	}

	@Override
	protected Matrix getImageViewMatrix()
	{
		super.getImageViewMatrix();
		//build drawMatrix from baseMatrix and displayMatrix
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(displayMatrix);
		for (MatrixListener listener : matrixListeners) {
			listener.onMatrixChanged(drawMatrix);
		}
		return imageViewMatrix;
	}

	public void addMatrixListener(MatrixListener listener)
	{
		matrixListeners.add(listener);
	}

	public boolean isZoomed() {
		return getScale(displayMatrix)>1.01;
	}

	@Override protected float getMaxZoom()
	{
		return 8;
	}

	@Override public void setBitmap(Bitmap bitmap, boolean setDefaultScale, int degrees)
	{
		//first, compute the baseMatrix
		computeFitMatrix(pivotX, pivotY, baseMatrix);
		super.setBitmap(bitmap, setDefaultScale, degrees);
	}
}
