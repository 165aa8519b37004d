package util;

public abstract class ValueUtils {
    /**
     * Check whether the level is valid.
     * valid level: 60/70/80/90/100
     *
     * @param level level value
     */
    public static boolean isValidLevel(int level) {
        // Only exact matches pass. Values such as 65, 0 or 110 are rejected.
        return 60 == level
                || 70 == level
                || 80 == level
                || 90 == level
                || 100 == level
                ;
    }
}
