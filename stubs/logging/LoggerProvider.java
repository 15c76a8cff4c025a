// Stand-in for the logger factory of an ML Kit-style library, which Maven Central does not serve: gives a
// logger for the given name (logging.Logger).
package logging;

public final class LoggerProvider {
    private LoggerProvider() {
    }

    public static Logger getLogger(String name) {
        return new Logger();
    }
}
