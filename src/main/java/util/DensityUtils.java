package util;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen-density conversions and the small point geometry the shapes share.
 */
public abstract class DensityUtils {
    /**
     * Rounds to the nearest pixel, as BinderPager.dpToPx does.
     */
    public static int dpToPx(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * metrics.density + 0.5f);
    }

    public static float spToPx(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }

    public static float distance(PointF from, PointF to) {
        return (float) Math.hypot(to.x - from.x, to.y - from.y);
    }

    /**
     * The point as far beyond to as from lies before it: from mirrored through to.
     */
    public static PointF extrapolate(PointF from, PointF to) {
        return new PointF(2 * to.x - from.x, 2 * to.y - from.y);
    }

    /**
     * The midpoint of the current and the previous point, where a smoothed quad segment ends.
     */
    public static PointF midpoint(PointF current, PointF previous) {
        return new PointF((current.x + previous.x) / 2, (current.y + previous.y) / 2);
    }
}
