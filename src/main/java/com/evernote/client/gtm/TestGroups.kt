/*
 * Resolves which group of an experiment this device is in and checks whether a named variant is
 * active. getEnabledGroup asks the experiment's base test for the group, returning the default
 * group when the device is excluded. getEnabledTestGroupNonNull calls it without the cache and
 * falls back to the default when the result is null. isGroupEnabled compares a split-test value,
 * or a given default, with a variant and tracks an allocation for Firebase tests. groupCache is
 * guarded by the object's monitor, and warnedTestIds is guarded by its own lock.
 */
package com.evernote.client.gtm

import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.android.experiment.AllocationTracker
import com.evernote.client.gtm.tests.TestGroup
import com.evernote.util.NullSafeStrings
import logging.Logger2
import services.ServiceLocator

object TestGroups {

    private val LOGGER = Logger2.getLogger(TestGroups::class.java)

    /**
     * Experiments already logged for a null split-test value, so that warning appears once per
     * experiment for the life of this object.
     */
    private val warnedTestIds = HashSet<GtmExperiment>()

    /**
     * A key mapped to null is a cached "no group" result, which is why lookups check containsKey
     * instead of testing get for null.
     */
    private val groupCache = HashMap<GtmExperiment, TestGroup?>()

    @JvmStatic
    @Synchronized
    fun clearCache() {
        groupCache.clear()
    }

    /**
     * use this method when you really need a non null [TestGroup]
     */
    @JvmStatic
    fun <T: TestGroup> getEnabledTestGroupNonNull(testId: GtmExperiment): T {
        // Passing false means the cache is never read here, so each call asks the base test again.
        val enabledGroup = getEnabledGroup<T>(testId, false)
        val toReturn = if (enabledGroup != null) {
            enabledGroup
        } else {
            LOGGER.w("getEnabledTestGroupNonNull - enabledGroup is null for testId = $testId; using getDefaultGroup()", null)
            @Suppress("UNCHECKED_CAST")
            testId.getBaseTest().getDefaultGroup() as T
        }
        LOGGER.i("getEnabledTestGroupNonNull - $testId -> ${toReturn?.getGroupName() ?: "null"}", null)
        return toReturn
    }

    @JvmStatic
    @Synchronized
    fun <T: TestGroup> getEnabledGroup(testId: GtmExperiment, useCache: Boolean): T? {
        // With useCache false the cache is skipped on read, but the excluded-device branch below
        // still writes to it.
        return if (useCache && groupCache.containsKey(testId)) {
            @Suppress("UNCHECKED_CAST")
            groupCache[testId] as T?
        } else {
            val baseTest = testId.getBaseTest()
            if (!baseTest.shouldIncludeDeviceInTest()) {
                LOGGER.i("getEnabledTestGroupStatic - user cannot be included for test $testId so returning default group", null)
                groupCache[testId] = baseTest.getDefaultGroup() as TestGroup?
                @Suppress("UNCHECKED_CAST")
                baseTest.getDefaultGroup() as T
            } else {
                // On the included-device path the cache is written only when useCache is true, and
                // a null group is stored as a cached null.
                @Suppress("UNCHECKED_CAST")
                (baseTest.getEnabledTestGroup(true) as T?).also {
                    if (useCache) {
                        groupCache[testId] = it
                    }
                }
            }
        }
    }

    @JvmStatic
    fun isGroupEnabled(testId: GtmExperiment, variant: String, defaultValue: String?, sendAnalyticsEvent: Boolean): Boolean {
        val allocationTracker: AllocationTracker = ServiceLocator.getComponent(
                Evernote.getAppContext(),
                EvernoteComponent::class.java
        ).getExperimentComponent()

        // Both branches fetch the same value, and non-V2 ids are only logged as unsupported.
        val testValue: String? = when {
            testId.isV2Test() -> SplitTestManager.getSplitTest().getValue(testId, true, sendAnalyticsEvent)
            else -> {
                LOGGER.i("isGroupEnabled - called with unsupported testId = $testId", null)
                SplitTestManager.getSplitTest().getValue(testId, true, sendAnalyticsEvent)
            }
        }

        val actualTestValue = if (testValue == null) {
            // add returns true only the first time, so two null lookups for the same id log once,
            // while both still return defaultValue.
            if (synchronized(warnedTestIds) { warnedTestIds.add(testId) }) {
                LOGGER.i("isGroupEnabled - null value for testId = $testId; using default = $defaultValue", null)
            }
            defaultValue
        } else {
            testValue
        }

        // A null value with a null default yields false, and the variant must match the whole
        // value.
        val groupEnabled = actualTestValue != null && NullSafeStrings.contentEquals(variant, actualTestValue)
        // Allocation is tracked only for a matching variant on a Firebase test, passing that
        // test's sendAnalyticsEventOnlyOnce setting.
        if (groupEnabled && testId.isFirebaseTest()) {
            allocationTracker.trackAllocationEvent(
                    testId.id,
                    variant,
                    testId.getBaseTest().sendAnalyticsEventOnlyOnce(),
                    testId.splitTestAction
            )
        }

        return groupEnabled
    }

}
