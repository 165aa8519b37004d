package geometry;

/**
 * A width and height in pixels, changed in place.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
