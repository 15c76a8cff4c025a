// Stand-in for ML Kit's telemetry logger of one component (not served): telemetry is not rebuilt, the logger only
// keeps the component's name for telemetry.ImageEventLogger.
package telemetry;

public final class ComponentLogger {
    final String name;

    private ComponentLogger(String name) {
        this.name = name;
    }

    public static ComponentLogger forName(String name) {
        return new ComponentLogger(name);
    }
}
