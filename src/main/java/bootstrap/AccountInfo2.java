/*
 * Mutable pair of a profile name and its settings, filled through setters after the empty
 * constructor or given both at once; values, null included, are stored as passed.
 */
package bootstrap;

/**
 * One bootstrap profile: its name and the service settings that go with it.
 */
public class AccountInfo2 {

    private String name;
    private ProfileSettings settings;

    public AccountInfo2() {
    }

    public AccountInfo2(String name, ProfileSettings settings) {
        this.name = name;
        this.settings = settings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProfileSettings getSettings() {
        return settings;
    }

    public void setSettings(ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        // Prints only the name; the settings stay out of the text.
        return "AccountInfo2(name:" + name + ")";
    }
}
