/*
 * A SignBox whose only change is reporting layer 80.
 */
package app.svg;

public class TextLabel extends SignBox {

	@Override
	public int getLayer() {
		return 80;
	}
}
