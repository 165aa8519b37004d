/*
 * A reader that tracks the current line and column, building bulk reads from repeated
 * single-character read() calls.
 */
package text;

import java.io.IOException;
import java.io.Reader;

public abstract class PositionReader extends Reader {
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (len == 0)
			return 0;

		int inLimit;
		// End of stream returns -1 only when no character has been copied yet.
		if ((inLimit = read()) == -1)
			return -1;

		int wrote = 0;
		do {
			cbuf[wrote + off] = (char) inLimit;
			wrote++;
		} while (wrote < len && (inLimit = read()) != -1);

		return wrote;
	}

	abstract public int getLine();

	abstract public int getColumn();

}
