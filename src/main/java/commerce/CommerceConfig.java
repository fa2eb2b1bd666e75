package commerce;

import app.auth.ServiceLevel;
import app.config2.ConfigManager;

/**
 * Store settings that come with the remote configuration: which service level the store sells
 * through the new payment screen ("commerce_target_service_level", a ServiceLevel name; PREMIUM
 * when not configured).
 */
public final class CommerceConfig {

    private CommerceConfig() {
    }

    public static ServiceLevel getTargetServiceLevel() {
        String name = ConfigManager.getInstance().getConfig("commerce_target_service_level", "");
        if (name != null && !name.isEmpty()) {
            try {
                return ServiceLevel.valueOf(name.trim().toUpperCase(java.util.Locale.US));
            } catch (IllegalArgumentException ignored) {
                // an unknown name falls back to the default below
            }
        }
        return ServiceLevel.PREMIUM;
    }
}
