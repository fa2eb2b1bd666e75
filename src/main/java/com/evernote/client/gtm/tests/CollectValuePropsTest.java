/*
 * Chooses the title and body strings for a collect card from four groups. Each group has a name
 * and two string resource ids. The static getters look up the device's enabled group and return
 * its resource. Devices join only when the Collect test has collect enabled.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.StringRes;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import com.obnevio.evertask.R;

public class CollectValuePropsTest extends BaseExperimentTest<CollectValuePropsTest.CollectValuePropsGroup> {

    public enum CollectValuePropsGroup implements TestGroup {

        /**
         * Groups reuse some strings: A and C share a title, and B, C and D share a body, so what
         * differs between groups is the combination.
         */
        A_COLLECT_SAVE("A_CollectSave", R.string.card_collect_title, R.string.card_collect_body),
        B_SAVE_COLLECT("B_SaveCollect", R.string.collect_save_text_photos, R.string.collect_card_description),
        C_COLLECT_COLLECT("C_CollectCollect", R.string.card_collect_title, R.string.collect_card_description),
        D_FIND_COLLECT("D_FindCollect", R.string.collect_find_photos, R.string.collect_card_description),
        ;

        final private int mTitleResId;
        final private int mBodyResId;

        @StringRes
        public int getTitleResId() {
            return mTitleResId;
        }

        @StringRes
        public int getBodyResId() {
            return mBodyResId;
        }

        CollectValuePropsGroup(String groupName, @StringRes int titleResId, @StringRes int bodyResId) {
            this.mGroupName = groupName;
            this.mTitleResId = titleResId;
            this.mBodyResId = bodyResId;
        }

        private final String mGroupName;

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public CollectValuePropsTest() {
        super(GtmExperiment.COLLECT_VALUE_PROPS, CollectValuePropsGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Devices in CollectTest's A_CONTROL group are left out, since only B_COLLECT has collect
        // enabled.
        return CollectTest.getCollectTestGroup().isCollectEnabled();
    }

    @Override
    public CollectValuePropsGroup getDefaultGroup() {
        return CollectValuePropsGroup.A_COLLECT_SAVE;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @StringRes
    public static int getBodyResId() {
        // Each call looks up the enabled group again rather than keeping it in this class.
        return ((CollectValuePropsGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.COLLECT_VALUE_PROPS)).getBodyResId();
    }

    @StringRes
    public static int getTitleResId() {
        return ((CollectValuePropsGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.COLLECT_VALUE_PROPS)).getTitleResId();
    }
}
