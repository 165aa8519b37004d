package app.util;

import org.apache.commons.lang3.StringUtils;

public abstract class CjkTextUtil {
    /**
     * Besides ideographs, CJK punctuation, general punctuation and half- and full-width forms also
     * count as CJK.
     */
    public static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                block == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * If the last name starts with a CJK character, returns the last name
     * directly followed by the first name; otherwise returns the first name
     * and the last name separated by a space.
     *
     * @param firstName    first (given) name
     * @param lastName     last name (surname)
     * @param whenEmpty    returned when both names and the fallback are empty
     * @param formatString fallback used when both names are empty
     * @return the joined name
     */
    public static String joinNames(String firstName, String lastName, String whenEmpty, String formatString) {

        // Null names are treated as empty strings from here on.
        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }

        boolean iscjk = false;

        // Only the first character of the last name decides the order and the separator.
        if (!StringUtils.isEmpty(lastName)) {
            iscjk = CjkTextUtil.isCjkChar(lastName.charAt(0));
        }

        if (StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            if (iscjk) {
                // A last name "L" starting with an ideograph and first name "F" give "LF", with no
                // space.
                formatString = String.format("%s%s", lastName, firstName);
            } else {
                // When one name is empty the space ends up at an edge and is trimmed below: "A"
                // and "" give "A".
                formatString = String.format("%s %s", firstName, lastName);
            }
        }

        // formatString is used only when both names are empty; if it is empty too, whenEmpty or ""
        // is returned.
        if (StringUtils.isEmpty(formatString)) {
            if (StringUtils.isNotEmpty(whenEmpty)) {
                return whenEmpty;
            } else {
                return "";
            }
        }
        return formatString.trim();
    }
}
