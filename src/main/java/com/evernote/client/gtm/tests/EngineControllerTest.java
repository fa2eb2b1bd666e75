/*
 * Reports whether engines may initialize, based on the device's group in the ENGINE_CONTROLLER
 * experiment. Only the CONTROL group blocks initialization; LOAD_AND_SHOW allows it.
 */
package com.evernote.client.gtm.tests;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class EngineControllerTest extends BaseExperimentTest<EngineControllerTest.EngineControllerGroup> {

    protected static final Logger2 LOGGER = new Logger2("EngineControllerTest", null);

    private static final boolean DEBUG = !Evernote.isBillingEnabled();

    public enum EngineControllerGroup implements TestGroup {

        CONTROL("A_control"),
        LOAD_AND_SHOW("C_loadedShow");

        public String mGroupName;

        EngineControllerGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }

    public EngineControllerTest() {
        super(GtmExperiment.ENGINE_CONTROLLER, EngineControllerGroup.class);
    }

    public static boolean enginesAllowedToInitialize() {
        // False for CONTROL, including when no group is found, because the helper below maps null
        // to CONTROL.
        return !EngineControllerGroup.CONTROL.equals(getEnabledEngineTestGroup());
    }

    private static EngineControllerGroup getEnabledEngineTestGroup() {
        // A null group falls back to CONTROL here, not to getDefaultGroup's LOAD_AND_SHOW, so a
        // missing assignment keeps engines from initializing.
        final EngineControllerGroup engineTestGroup = (EngineControllerGroup) TestGroups.getEnabledGroup(GtmExperiment.ENGINE_CONTROLLER, false);

        if (engineTestGroup == null) {
            if (DEBUG) {
                LOGGER.w("getEnabledTestGroup - getEnabledTestGroup returned null; returning CONTROL", null);
            }

            return EngineControllerGroup.CONTROL;
        }

        if (DEBUG) {
            LOGGER.d("getEnabledTestGroup - enabled group name = " + engineTestGroup.name(), null);
        }
        return engineTestGroup;
    }

    @Override
    public EngineControllerGroup getDefaultGroup() {
        // The default is LOAD_AND_SHOW, yet getEnabledEngineTestGroup returns CONTROL, not this
        // default, when no group is found.
        return EngineControllerGroup.LOAD_AND_SHOW;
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
