/*
 * Draws a filled blue disc with a white ring at a fixed size and, unless position is 0, the
 * position number centered in it.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import util.DensityUtils;

/**
 * Position indicator view
 */
public class PositionIndicatorView extends View {
    private Paint outlinePaint;
    private Paint fillPaint;
    private int radius;
    private int position;
    private int padding;

    /**
     * Constructor
     *
     * @param context  android application context
     * @param position position id, 0 for no number displaying
     */
    public PositionIndicatorView(Context context, int position) {
        this(context, position, true);
    }

    /**
     * Constructor
     *
     * @param context      android application context
     * @param position     position id, 0 for no number displaying
     * @param transclucent if the view is translucent
     */
    public PositionIndicatorView(Context context, int position, boolean transclucent) {
        super(context);
        this.position = position;

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.WHITE);
        // An alpha of 127 out of 255 makes the ring about half transparent.
        if (transclucent) {
            outlinePaint.setAlpha(127);
        }
        outlinePaint.setStyle(Paint.Style.STROKE);
        // padding is both the ring's stroke width and the margin around the disc; a stroke is
        // centered on the circle's edge, so half of it extends past radius and fits inside the
        // margin.
        padding = DensityUtils.dpToPx(context, 2.0F);
        outlinePaint.setStrokeWidth(padding);
        outlinePaint.setTextSize(DensityUtils.spToPx(context, 17.0F));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#2D9CF5"));
        fillPaint.setStyle(Paint.Style.FILL);
        if (transclucent) {
            fillPaint.setAlpha(127);
        }
        fillPaint.setStrokeWidth(0);

        // Half of the 40 dp diameter.
        radius = DensityUtils.dpToPx(context, 40.0F) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs; if dpToPx gives 80 for 40 dp and 4 for 2 dp, the view is
        // 2*40 + 2*4 = 88 pixels square.
        setMeasuredDimension(radius * 2 + padding * 2, radius * 2 + padding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int centerX = radius + padding;
        final int centerY = radius + padding;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, outlinePaint);

        if (0 != position) {
            // Centers the number horizontally by shifting left half its measured width; it is
            // drawn with the stroke paint, so the digits appear outlined.
            int x = (centerX - (int) (outlinePaint.measureText(String.valueOf(position)) / 2));
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to center the glyphs vertically; with ascent -16 and descent 4, the baseline
            // sits 6 pixels below centerY.
            int y = (int) (centerY - (outlinePaint.descent() + outlinePaint.ascent()) / 2);
            canvas.drawText(String.valueOf(position), x, y, outlinePaint);
        }
    }

    @Override
    public CharSequence getContentDescription() {
        // Formats with the default locale, giving for example Position3 for position 3.
        return String.format("Position%d", position);
    }
}
