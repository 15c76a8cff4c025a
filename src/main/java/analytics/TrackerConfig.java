/*
 * Holds a caller-supplied settings object together with the logger registered under the "common"
 * name.
 */
package analytics;

import logging.Logger;
import logging.LoggerProvider;

import settings.Settings2;

public final class TrackerConfig {
    private final Settings2 config;
    private final Logger logger;

    public TrackerConfig(Settings2 config) {
        this.logger = LoggerProvider.getLogger("common");
        this.config = config;
    }
}
