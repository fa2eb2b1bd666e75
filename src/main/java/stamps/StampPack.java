package stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of stamps offered together in the markup editor.
 */
public class StampPack {
    private final String name;
    private final List<SkitchDomStamp> stampsInPack = new ArrayList<>();

    public StampPack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SkitchDomStamp> getStampsInPack() {
        return stampsInPack;
    }
}
