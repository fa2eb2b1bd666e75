package bootstrap;

import java.util.ArrayList;
import java.util.List;

/**
 * What the service's bootstrap call returns: the service profiles (one per region or brand) the
 * client may sign in to, in order of preference.
 */
public class BootstrapInfo {

    private List<AccountInfo2> profiles = new ArrayList<>();

    public BootstrapInfo() {
    }

    public BootstrapInfo(List<AccountInfo2> profiles) {
        setProfiles(profiles);
    }

    public List<AccountInfo2> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<AccountInfo2> profiles) {
        this.profiles = profiles == null ? new ArrayList<>() : profiles;
    }

    public boolean isSetProfiles() {
        return profiles != null && !profiles.isEmpty();
    }

    @Override
    public String toString() {
        return "BootstrapInfo(profiles:" + profiles + ")";
    }
}
