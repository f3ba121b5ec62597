package error;

/**
 * An error consisting of a message and a numeric code.
 */
public class PHError {

	protected String message;
	protected int code;
	public PHError(String message, int code) {
		this.message = message;
		this.code = code;
	}
	
	/**
	 * With only a message, the code is -1.
	 */
	public PHError(String message) {
		this(message, -1);
	}
	
	/**
	 * An error built from an exception takes its message and code 0.
	 */
	public PHError(Exception e) {
		this(e.getMessage(), 0);
	}

	@Override
	public String toString() {
		return String.format("PHError with message '%s' and error code %d", this.message, this.code);
	}
}
