/*
 * A sign element that reports layer 70 and changes nothing else.
 */
package app.svg;

public class TextBlock extends SignElement {
    @Override
    public int getLayer() { return 70; }
}
