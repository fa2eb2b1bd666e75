/*
 * Defines the Collect experiment's two groups and whether each one turns collect on.
 * CollectTestGroup holds the group names, and CollectGroup pairs each name with an enabled flag.
 * getCollectTestGroup reads the device's group; the image-type copy and value-props tests also
 * consult it to decide whether to include a device.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class CollectTest extends BaseExperimentTest<CollectTest.CollectGroup> {

    /** The collect test's groups as the experiment service names them. */
    public enum CollectTestGroup {
        A_CONTROL("A_Control"),
        B_COLLECT("B_Collect");

        private final String groupName;

        CollectTestGroup(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupName() {
            return groupName;
        }
    }

    public enum CollectGroup implements TestGroup {

        A_CONTROL(CollectTestGroup.A_CONTROL, false),
        /**
         * The only group with collect enabled.
         */
        B_COLLECT(CollectTestGroup.B_COLLECT, true),
        ;

        final private CollectTestGroup mCollectGroup;

        final private boolean mCollectEnabled;

        public CollectTestGroup getCollectGroup() {
            return mCollectGroup;
        }

        public boolean isCollectEnabled() {
            return mCollectEnabled;
        }

        CollectGroup(CollectTestGroup collectGroup,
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
        return (CollectGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.COLLECT_TEST);
    }

    @Override
    public CollectGroup getDefaultGroup() {
        // The default is the control group, which leaves collect off.
        return CollectGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Every device is eligible, unlike the dependent Collect copy tests, which need collect
        // enabled.
        return true;
    }

}
