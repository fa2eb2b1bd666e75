/*
 * Wraps a media processor item with a small value map (mode, title, screenshot flag) and a
 * per-mode rotation table, and acts as the cache's bitmap source by handing image loading to the
 * manager. Changes go through a Builder: it edits a copy, records which keys changed, and lets the
 * manager decide whether the copy replaces this instance. Equality and hash code depend only on
 * the media item's id, so an edited copy still equals its original.
 */
package app.collect;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import imaging.BytesConverter;

import com.evernote.android.bitmap.cache.BitmapHelperProvider;
import com.evernote.android.bitmap.cache.CacheKey;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.media.processor.MediaProcessorItem;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectImage implements BitmapHelperProvider<CollectCacheKey> {
  public static final Key<CollectImageMode> MODE_KEY = new Key<>(CollectImageMode.class, "IMAGE_MODE");
  public static final Key<String> TITLE_KEY = new Key<>(String.class, "NOTE_TITLE");
  public static final Key<Boolean> SCREENSHOT_KEY = new Key<>(Boolean.TYPE, "IS_SCREENSHOT");
  public static final Key<Integer> ROTATION_KEY = new Key<>(Integer.class, "IMAGE_ROTATION");

  private final MediaProcessorItem mediaItem;
  private final CollectImageManager evaluator;
  /**
   * Getters cast entries by key, so a value stored through putValue must match its key's type or
   * the getter throws ClassCastException.
   */
  private final Map<Key,Object> values;
  /**
   * Holds one rotation per mode, and getRotation reads the entry for the current mode.
   */
  private final Map<CollectImageMode,Integer> modeCounts;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public CollectImage(@NonNull MediaProcessorItem mediaItem, @NonNull CollectImageManager evaluator, @NonNull String title, @NonNull CollectImageMode mode, boolean isScreenshot, @NonNull Map<CollectImageMode,Integer> modeCounts) {
    this.mediaItem = mediaItem;
    this.evaluator = evaluator;
    this.values = new HashMap<>();
    values.put(MODE_KEY, mode);
    values.put(TITLE_KEY, title);
    values.put(SCREENSHOT_KEY, isScreenshot);
    // EnumMap's copy constructor throws IllegalArgumentException when given an empty map that is
    // not itself an EnumMap.
    this.modeCounts = new EnumMap<>(modeCounts);

    // Fills in every mode the caller left out with 0. For example, a map holding only one mode
    // with 90 ends up with 90 for that mode and 0 for all others.
    for(CollectImageMode mediaMode : CollectImageMode.values()) {
      if(!this.modeCounts.containsKey(mediaMode)) {
        this.modeCounts.put(mediaMode, 0);
      }
    }
  }

  static void putValue(CollectImage image, Key key, Object value) {
    image.values.put(key, value);
  }

  /**
   * Only mode, title and screenshot flag carry over; any other entry placed with putValue is
   * dropped. The rotation table is copied by the constructor, so edits on the copy leave this
   * instance alone.
   */
  CollectImage copy() {
    return new CollectImage(mediaItem, evaluator, getTitle(), getMode(), isScreenshot(), modeCounts);
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }

    if(obj == null || CollectImage.class != obj.getClass()) {
      return false;
    }

    return mediaItem.getId() == ((CollectImage) obj).mediaItem.getId();
  }

  public CollectImage.Builder builder() {
    return new Builder();
  }

  public String getDescription() {
    return evaluator.resolveTitle(this);
  }

  @Override
  public BytesConverter getBitmapHelper(CollectCacheKey key) {
    return evaluator.loadImageData(this);
  }

  public int getId() {
    return mediaItem.getId();
  }

  @Override
  public int hashCode() {
    return mediaItem.getId();
  }

  public CollectImageMode getMode() {
    return (CollectImageMode) values.get(MODE_KEY);
  }

  public CollectImageMode getImageMode() {
    return getMode();
  }

  /**
   * The null check falls back to 0, though the constructor already gives every mode an entry.
   */
  public int getRotation() {
    Integer modeCount = modeCounts.get(getMode());
    return modeCount != null ? modeCount : 0;
  }

  /**
   * Returns the live table, so writes through it change what getRotation reports.
   */
  public Map<CollectImageMode,Integer> getImageRotations() {
    return modeCounts;
  }

  public MediaProcessorItem getItem() {
    return mediaItem;
  }

  public String getTitle() {
    return (String) values.get(TITLE_KEY);
  }

  public boolean isScreenshot() {
    return (Boolean) values.get(SCREENSHOT_KEY);
  }

  @Override
  public String toString() {
    return "CollectImage{" +
        "mId=" + mediaItem.getId() +
        ", title=" + getTitle() +
        ", mode=" + getMode() +
        ", isScreenshot=" + isScreenshot() +
        ", rotation=" + getRotation() +
        ", decision=" + mediaItem.getDecision() +
        "}";
  }

  /**
   * Created through builder(), it copies the image at once. Setters change that copy and note the
   * changed key, and build hands both to the manager.
   */
  public final class Builder {
    private final CollectImage copy;
    private final Set<Key<?>> changedKeys;

    Builder() {
      this.copy = CollectImage.this.copy();
      this.changedKeys = new HashSet<>();
    }

    public CollectImage build() {
      // Returns this original image when nothing changed or when updateImage returns false;
      // otherwise returns the edited copy.
      return changedKeys.isEmpty() || !evaluator.updateImage(copy, true, changedKeys) ? CollectImage.this : copy;
    }

    public CollectImage.Builder setMode(CollectImageMode mode) {
      // Tests the media item's own screenshot flag, not SCREENSHOT_KEY. For a screenshot item the
      // mode request is ignored and no key is recorded.
      if(!mediaItem.isScreenshot()) {
        if (mode != copy.getMode()) {
          putValue(copy, MODE_KEY, mode);
          changedKeys.add(MODE_KEY);
        }

        return this;
      } else {
        return this;
      }
    }

    public Builder setRotation(int rotation) {
      // Compares against the copy's rotation for its current mode, so setting the same value
      // records no change.
      if(copy.getRotation() != rotation) {
        // The key is the copy's mode, so setMode followed by setRotation writes the rotation under
        // the new mode.
        copy.modeCounts.put(copy.getMode(), rotation);
        changedKeys.add(ROTATION_KEY);
      }

      return this;
    }

    public CollectImage.Builder setTitle(@NonNull String title) {
      // A null title throws NullPointerException here, despite the annotation.
      if(!title.equals(copy.getTitle())) {
        putValue(copy, TITLE_KEY, title);
        changedKeys.add(TITLE_KEY);
      }

      return this;
    }
  }

  /**
   * The type argument is accepted but not stored. With no equals override, keys match by identity,
   * so only these static constants find their map entries.
   */
  public static final class Key<T> {
    private final String name;

    Key(Class<T> type, String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
