package com.evernote.client.gtm.tests;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.util.AppComponents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A split test with a fixed set of groups (an enum). The enabled group is the one whose name the
 * split-test service returns for the experiment; a group set by hand (the split-test settings
 * screen) overrides it until cleared.
 */
public abstract class BaseExperimentTest<T extends Enum<T> & TestGroup> {

  private static final String PREFS = "split_test_overrides";

  protected final GtmExperiment experiment;
  protected final Class<T> groupClass;

  protected BaseExperimentTest(@NonNull GtmExperiment experiment, @NonNull Class<T> groupClass) {
    this.experiment = experiment;
    this.groupClass = groupClass;
  }

  /** The group used when the device is not in the test or no value is known. */
  public abstract T getDefaultGroup();

  /** Clears state the test kept on the device; true when something was cleared. */
  public abstract boolean clearTestState();

  public abstract boolean shouldIncludeDeviceInTest();

  /** Whether the allocation event is sent only the first time. */
  public boolean sendAnalyticsEventOnlyOnce() {
    return true;
  }

  /**
   * The overridden group if there is one, else the group named by the split-test value (null when
   * there is no value or it names no group).
   */
  @Nullable
  public T getEnabledTestGroup(boolean allowFetch) {
    if (isGroupOverridden()) {
      T overridden = findGroup(getOverrideGroup());
      if (overridden != null) {
        return overridden;
      }
    }
    String value = SplitTestManager.getSplitTest().getValue(experiment, true, allowFetch);
    return findGroup(value);
  }

  @Nullable
  protected T findGroup(@Nullable String name) {
    if (name == null) {
      return null;
    }
    for (T group : groupClass.getEnumConstants()) {
      if (name.equals(group.getGroupName())) {
        return group;
      }
    }
    return null;
  }

  public List<T> getTestGroups() {
    return Arrays.asList(groupClass.getEnumConstants());
  }

  public List<String> getGroupNames() {
    List<String> names = new ArrayList<>();
    for (T group : groupClass.getEnumConstants()) {
      names.add(group.getGroupName());
    }
    return names;
  }

  public String[] getGroupNamesArray() {
    return getGroupNames().toArray(new String[0]);
  }

  public String getTestIdAsString() {
    return experiment.getId();
  }

  public boolean useVersionCodeInBucketCalculation() {
    return experiment.useVersionCodeInBucketCalculation();
  }

  public long getTestHash(Context context) {
    return SplitTestManager.getHashForTestId(context, experiment.getId(),
        experiment.useVersionCodeInBucketCalculation());
  }

  /** The group index (0 .. groups-1) the device's hash falls into. */
  public int getTestBucket(Context context) {
    int groups = Math.max(1, groupClass.getEnumConstants().length);
    return (int) Math.abs(getTestHash(context) % groups);
  }

  // ---------------------------------------------------------------- overrides

  private static SharedPreferences prefs() {
    return Evernote.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public boolean isGroupOverridden() {
    return prefs().contains(experiment.getId());
  }

  @Nullable
  public String getOverrideGroup() {
    return prefs().getString(experiment.getId(), null);
  }

  public void setOverrideGroup(@Nullable String groupName) {
    if (groupName == null) {
      clearGroupOverride();
    } else {
      prefs().edit().putString(experiment.getId(), groupName).apply();
    }
  }

  public void clearGroupOverride() {
    prefs().edit().remove(experiment.getId()).apply();
  }

  // ---------------------------------------------------------------- helpers for subclasses

  /** True when the active account pays (any level above basic). */
  protected static boolean isPayingCurrentAccount() {
    BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
    return account.isLoggedIn() && account.getInfo().isPlusOrAbove();
  }
}
