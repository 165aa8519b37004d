/*
 * Reads a string one character at a time, counting lines from 1 and columns from 0, and turns both
 * "\r" and "\r\n" into one '\n'.
 */
package text;

public class StringPositionReader extends PositionReader {
	public StringPositionReader(String source) {
		this.source = source;
		this.length = source.length();
	}

	protected String source;
	protected int length;
	protected int position;
	protected int line = 1;
	/**
	 * Counts the characters since the last line break and resets to 0 after a newline, so reading
	 * "ab" leaves it at 2.
	 */
	protected int column;

	@Override
	public int read() {
		int inLimit, next;
		if (length == (inLimit = position))
			inLimit = -1;
		else
			inLimit = source.charAt(position++);
		switch (inLimit) {
		case '\r':
			// "\r" and "\r\n" are both reported as a single '\n'
			column = 0;
			++line;
			// Looks at the next character, and skips it if it is '\n', so "\r\n" adds only one
			// line.
			if ((length == (next = position) ? -1 : source.charAt(next)) == '\n')
				++position;
			return '\n';
		case '\n':
			column = 0;
			++line;
			break;
		case -1:
			break;
		default:
			++column;
		}
		return inLimit;
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getColumn() {
		return column;
	}

	@Override
	public void close() {
		source = null;
	}
}
