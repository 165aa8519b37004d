package util;

public abstract class ValueUtils {
    /**
     * Check whether the layer is one of the sign field layers: 60/70/80/90/100.
     *
     * @param level layer value
     */
    public static boolean isSignFieldLayer(int level) {
        // Only exact matches pass. Values such as 65, 0 or 110 are rejected.
        return 60 == level
                || 70 == level
                || 80 == level
                || 90 == level
                || 100 == level
                ;
    }
}
