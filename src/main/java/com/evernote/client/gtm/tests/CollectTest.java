package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

/**
 * Parent test for the collect experiments; others rely on isCollectEnabled to decide whether a
 * device is included.
 */
public class CollectTest extends BaseExperimentTest<CollectTest.CollectGroup> {

    /**
     * Only B_COLLECT enables collect. Dependent tests include a device only when this flag is
     * true.
     */
    public enum CollectGroup implements TestGroup {

        A_CONTROL(collect.CollectTestGroup.A_CONTROL, false),
        B_COLLECT(collect.CollectTestGroup.B_COLLECT, true),
        ;

        final private collect.CollectTestGroup mCollectGroup;

        final private boolean mCollectEnabled;

        public collect.CollectTestGroup getCollectGroup() {
            return mCollectGroup;
        }

        public boolean isCollectEnabled() {
            return mCollectEnabled;
        }

        CollectGroup(collect.CollectTestGroup collectGroup,
                     boolean collectEnabled) {
            this.mCollectGroup = collectGroup;
            this.mCollectEnabled = collectEnabled;
        }

        @Override
        public String getGroupName() {
            return mCollectGroup.getGroupName();
        }
    }

    public CollectTest() {
        super(GtmExperiment.COLLECT_TEST, CollectGroup.class);
    }

    @NonNull
    public static CollectGroup getCollectTestGroup() {
        return (CollectGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.COLLECT_TEST);
    }

    @Override
    public CollectGroup getDefaultGroup() {
        // The default A_CONTROL has collect disabled, so when this test is unresolved, the
        // dependent collect tests leave the device out.
        return CollectGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

}
