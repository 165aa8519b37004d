package parsing;

import text.StringPositionReader;

/**
 * Reads the numbers, flags and letters of SVG path data and points lists, skipping white space
 * and commas between them. A malformed number reads as null, which ends the caller's parse.
 */
class NumberScanner {
    private final StringPositionReader reader;
    private int current;

    NumberScanner(String source) {
        reader = new StringPositionReader(source);
        current = reader.read();
    }

    private void next() {
        current = reader.read();
    }

    void skipSeparators() {
        while (current == ' ' || current == ',' || current == '\t' || current == '\n' || current == '\f') {
            next();
        }
    }

    boolean atEnd() {
        skipSeparators();
        return current == -1;
    }

    /** True when the next token starts a number. */
    boolean atNumber() {
        skipSeparators();
        return current == '-' || current == '+' || current == '.' || (current >= '0' && current <= '9');
    }

    /** The next character, consumed; -1 at the end. */
    int letter() {
        skipSeparators();
        int letter = current;
        if (letter != -1) {
            next();
        }
        return letter;
    }

    /** An arc flag: a single 0 or 1, which needs no separator after it. */
    Boolean flag() {
        skipSeparators();
        if (current != '0' && current != '1') {
            return null;
        }
        boolean flag = current == '1';
        next();
        return flag;
    }

    Float number() {
        if (!atNumber()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        if (current == '-' || current == '+') {
            text.append((char) current);
            next();
        }
        boolean digits = readDigits(text);
        if (current == '.') {
            text.append('.');
            next();
            digits |= readDigits(text);
        }
        if (!digits) {
            return null;
        }
        if (current == 'e' || current == 'E') {
            text.append('e');
            next();
            if (current == '-' || current == '+') {
                text.append((char) current);
                next();
            }
            if (!readDigits(text)) {
                return null;
            }
        }
        return Float.parseFloat(text.toString());
    }

    private boolean readDigits(StringBuilder text) {
        boolean any = false;
        while (current >= '0' && current <= '9') {
            text.append((char) current);
            next();
            any = true;
        }
        return any;
    }
}
