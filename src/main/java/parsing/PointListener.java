package parsing;

/**
 * Receives the coordinate pairs of an SVG points list in order.
 */
public interface PointListener {
    void begin();

    void addPoint(float x, float y);

    void end();
}
