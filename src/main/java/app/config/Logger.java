package app.config;

/**
 * Created eagerly at class load, so getInstance never returns null.
 */
public class Logger {

	private static Logger instance = new Logger();
	private boolean enabled;

	private Logger() {
		enabled = false;
	}

	public static Logger getInstance() {
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Empty bodies, so nothing is written whether enabled is true or false.
	 */
	public void info(String tag) {}

	public void debug(String tag) {}

	// Only the lowest bit of the flags turns logging on.
	public void setFlags(int flags) {
		enabled = (flags & 1) != 0;
	}

}
