/*
 * Receives one call for each command of SVG path data. Absolute and relative forms arrive as
 * separate methods, and their arguments keep the order they have in the path text. PathDataParser
 * calls begin first and end last, with the commands in between.
 */
package parsing;

/**
 * Receives the commands of SVG path data in order, absolute and relative forms apart.
 */
public interface PathListener {
    void begin();

    void end();

    /**
     * Closes the current subpath; it carries no coordinates.
     */
    void close();

    void moveTo(float x, float y);

    /**
     * Relative forms take offsets from the current point, as SVG path data defines them.
     */
    void relativeMoveTo(float x, float y);

    void lineTo(float x, float y);

    void relativeLineTo(float x, float y);

    void horizontalTo(float x);

    void relativeHorizontalTo(float x);

    void verticalTo(float y);

    void relativeVerticalTo(float y);

    void cubicTo(float cx1, float cy1, float cx2, float cy2, float x, float y);

    void relativeCubicTo(float cx1, float cy1, float cx2, float cy2, float x, float y);

    /**
     * Smooth forms pass only the second control point; the first one is implied by the previous
     * segment.
     */
    void smoothCubicTo(float cx2, float cy2, float x, float y);

    void relativeSmoothCubicTo(float cx2, float cy2, float x, float y);

    void quadTo(float cx, float cy, float x, float y);

    void relativeQuadTo(float cx, float cy, float x, float y);

    void smoothQuadTo(float x, float y);

    void relativeSmoothQuadTo(float x, float y);

    /**
     * The two flags arrive as booleans, read from single 0 or 1 characters.
     */
    void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y);

    void relativeArcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y);
}
