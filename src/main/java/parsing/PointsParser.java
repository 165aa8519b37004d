package parsing;

/**
 * Parses an SVG points list ("x1,y1 x2,y2 ...") into addPoint calls. A null or empty list gives
 * begin and end only; parsing stops at the first pair that is not two numbers.
 */
public class PointsParser {
    private PointListener listener;

    public void setListener(PointListener listener) {
        this.listener = listener;
    }

    public void parse(String points) {
        if (listener == null) {
            return;
        }
        listener.begin();
        if (points != null) {
            NumberScanner scanner = new NumberScanner(points);
            while (scanner.atNumber()) {
                Float x = scanner.number();
                Float y = x == null ? null : scanner.number();
                if (y == null) {
                    break;
                }
                listener.addPoint(x, y);
            }
        }
        listener.end();
    }
}
