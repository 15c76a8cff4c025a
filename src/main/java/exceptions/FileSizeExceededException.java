package exceptions;

/**
 * Thrown when a generated PDF grows past the size the upload and share flows accept.
 */
public class FileSizeExceededException extends RuntimeException {
	public FileSizeExceededException() {
		super();
	}
}
