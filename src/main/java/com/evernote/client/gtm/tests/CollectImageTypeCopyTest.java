/*
 * Assigns a device one of five image-type copy groups. Each group wraps a
 * collectconfig.CollectImageTypeGroup and reports that value's group name as its own. Devices join
 * this experiment only when the Collect test's group has collect enabled.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class CollectImageTypeCopyTest extends BaseExperimentTest<CollectImageTypeCopyTest.CollectImageTypeCopyGroup> {

    public enum CollectImageTypeCopyGroup implements TestGroup {

        A_DOC_PHOTO(collectconfig.CollectImageTypeGroup.A_DOC_PHOTO),
        B_SCANNED_PHOTO(collectconfig.CollectImageTypeGroup.B_SCANNED_PHOTO),
        C_CLEANED_PHOTO(collectconfig.CollectImageTypeGroup.C_CLEANED_PHOTO),
        D_SCANNED_ORIGINAL(collectconfig.CollectImageTypeGroup.D_SCANNED_ORIGINAL),
        E_CLEANED_ORIGINAL(collectconfig.CollectImageTypeGroup.E_CLEANED_ORIGINAL),
        ;

        final private collectconfig.CollectImageTypeGroup mCollectImageTypeCopyGroup;

        public collectconfig.CollectImageTypeGroup getCollectImageTypeCopyGroup() {
            return mCollectImageTypeCopyGroup;
        }

        CollectImageTypeCopyGroup(collectconfig.CollectImageTypeGroup copyGroup) {
            this.mCollectImageTypeCopyGroup = copyGroup;
        }

        @Override
        public String getGroupName() {
            // The name is taken from the wrapped value, so it changes whenever that value's name
            // does.
            return mCollectImageTypeCopyGroup.getGroupName();
        }
    }

    public CollectImageTypeCopyTest() {
        super(GtmExperiment.COLLECT_IMAGE_TYPE_COPY, CollectImageTypeCopyGroup.class);
    }

    @NonNull
    public static CollectImageTypeCopyGroup getCollectTestGroup() {
        // The cast relies on this experiment's groups all being CollectImageTypeCopyGroup values,
        // as registered by the constructor.
        return (CollectImageTypeCopyGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.COLLECT_IMAGE_TYPE_COPY);
    }

    @Override
    public CollectImageTypeCopyGroup getDefaultGroup() {
        return CollectImageTypeCopyTest.CollectImageTypeCopyGroup.A_DOC_PHOTO;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Gated on CollectTest: only its B_COLLECT group has collect enabled, so devices in
        // A_CONTROL stay out of this test.
        return CollectTest.getCollectTestGroup().isCollectEnabled();
    }

}
