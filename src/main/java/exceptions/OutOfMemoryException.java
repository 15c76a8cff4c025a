package exceptions;

/**
 * Stands for an OutOfMemoryError caught while a PDF page was drawn, so the error can travel as an
 * ordinary exception and be shown to the user.
 */
public class OutOfMemoryException extends RuntimeException {
	public OutOfMemoryException() {
		super();
	}
}
