/*
 * Walks the string with a NumberScanner, reading one command letter at a time. command() reads
 * each argument group and dispatch() maps it to one PathListener call. The listener must be set
 * before parse. begin and end wrap every parse that has a listener, even a null or empty string,
 * and commands already dispatched stay delivered when parsing stops.
 */
package parsing;

/**
 * Parses SVG path data (the d attribute) into PathListener calls. A command letter may be followed
 * by several argument groups, each repeating the command; after a move the repeats are lines.
 * Parsing stops quietly at the first unknown letter or incomplete argument group.
 */
public class PathDataParser {
    /**
     * Null means parse does nothing at all, not even begin or end.
     */
    private PathListener listener;

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public void parse(String data) {
        if (listener == null) {
            return;
        }
        listener.begin();
        if (data != null) {
            NumberScanner scanner = new NumberScanner(data);
            // A false return from command ends the loop. Everything after an unknown letter or a
            // short group is skipped.
            while (!scanner.atEnd() && command(scanner, scanner.letter())) {
                // each call handles one command letter and its repeats
            }
        }
        listener.end();
    }

    /** Handles one command with all its argument groups; false when parsing must stop. */
    private boolean command(NumberScanner scanner, int letter) {
        // Close takes no arguments. A number straight after it is read as the next letter, which
        // is unknown, and parsing stops.
        if (letter == 'Z' || letter == 'z') {
            listener.close();
            return true;
        }
        // Unknown letters, digits included, give a count of zero.
        int count = argumentCount(letter);
        if (count == 0) {
            return false;
        }
        boolean first = true;
        do {
            // Fresh arrays for each group, so a repeat never sees the values of the group before
            // it.
            float[] args = new float[count];
            boolean[] flags = new boolean[2];
            for (int i = 0; i < count; i++) {
                Object value;
                // Arc arguments 3 and 4 are the large-arc and sweep flags. They go into flags[0]
                // and flags[1], and their slots in args stay 0.
                if ((letter == 'A' || letter == 'a') && (i == 3 || i == 4)) {
                    Boolean flag = scanner.flag();
                    value = flag;
                    if (flag != null) {
                        flags[i - 3] = flag;
                    }
                } else {
                    Float number = scanner.number();
                    value = number;
                    if (number != null) {
                        args[i] = number;
                    }
                }
                // A missing value drops this partial group. Groups already dispatched for this
                // letter stay sent.
                if (value == null) {
                    return false;
                }
            }
            // Only repeats of a move turn into lines. For example, "m 1 2 3 4" gives
            // relativeMoveTo(1,2) and then relativeLineTo(3,4), while "L 1 2 3 4" gives two lineTo
            // calls.
            int command = first ? letter : letter == 'M' ? 'L' : letter == 'm' ? 'l' : letter;
            dispatch(command, args, flags);
            first = false;
        } while (scanner.atNumber());
        return true;
    }

    private static int argumentCount(int letter) {
        // Upper-casing lets both forms of a letter share one count. The arc's 7 includes its two
        // flags.
        switch (Character.toUpperCase(letter)) {
            case 'M':
            case 'L':
            case 'T':
                return 2;
            case 'H':
            case 'V':
                return 1;
            case 'C':
                return 6;
            case 'S':
            case 'Q':
                return 4;
            case 'A':
                return 7;
            default:
                return 0;
        }
    }

    private void dispatch(int command, float[] a, boolean[] flags) {
        switch (command) {
            case 'M': listener.moveTo(a[0], a[1]); break;
            case 'm': listener.relativeMoveTo(a[0], a[1]); break;
            case 'L': listener.lineTo(a[0], a[1]); break;
            case 'l': listener.relativeLineTo(a[0], a[1]); break;
            case 'H': listener.horizontalTo(a[0]); break;
            case 'h': listener.relativeHorizontalTo(a[0]); break;
            case 'V': listener.verticalTo(a[0]); break;
            case 'v': listener.relativeVerticalTo(a[0]); break;
            case 'C': listener.cubicTo(a[0], a[1], a[2], a[3], a[4], a[5]); break;
            case 'c': listener.relativeCubicTo(a[0], a[1], a[2], a[3], a[4], a[5]); break;
            case 'S': listener.smoothCubicTo(a[0], a[1], a[2], a[3]); break;
            case 's': listener.relativeSmoothCubicTo(a[0], a[1], a[2], a[3]); break;
            case 'Q': listener.quadTo(a[0], a[1], a[2], a[3]); break;
            case 'q': listener.relativeQuadTo(a[0], a[1], a[2], a[3]); break;
            case 'T': listener.smoothQuadTo(a[0], a[1]); break;
            case 't': listener.relativeSmoothQuadTo(a[0], a[1]); break;
            // The endpoint is a[5] and a[6], because slots 3 and 4 belong to the flags.
            case 'A': listener.arcTo(a[0], a[1], a[2], flags[0], flags[1], a[5], a[6]); break;
            // Only 'a' reaches this default: every other letter with a non-zero count has its own
            // case, and Z is handled before dispatch.
            default: listener.relativeArcTo(a[0], a[1], a[2], flags[0], flags[1], a[5], a[6]); break;
        }
    }
}
