/*
 * Process-wide map from SpringConfig objects to names, built at class load with
 * SpringConfig.DEFAULT as "default config". SpringConfig overrides neither equals nor hashCode, so
 * keys match by identity; getConfigs returns a read-only view of the live map.
 */
package spring;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SpringConfigRegistry {
    private static final SpringConfigRegistry INSTANCE;
    private final Map<SpringConfig, String> configs;

    static {
        SpringConfigRegistry registry = new SpringConfigRegistry(true);
        INSTANCE = registry;
    }

    SpringConfigRegistry(boolean withDefault) {
        this.configs = new HashMap();
        if (withDefault) {
            SpringConfig defaultConfig = SpringConfig.DEFAULT;
            if (defaultConfig != null) {
                if (!this.configs.containsKey(defaultConfig)) {
                    this.configs.put(defaultConfig, "default config");
                    return;
                }
                return;
            }
            // Reached only if DEFAULT was null when the registry was built.
            throw new IllegalArgumentException("springConfig is required");
        }
    }

    public static SpringConfigRegistry getInstance() {
        return INSTANCE;
    }

    public Map<SpringConfig, String> getConfigs() {
        return Collections.unmodifiableMap(this.configs);
    }
}
