/*
 * Holds one experiment id so that callers can fetch its enabled group, which falls back to the
 * default, without passing the id.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

class TestGroupHolder<T : TestGroup>(
    private val testId: GtmExperiment
) {
    fun getEnabledGroup(): T = TestGroups.getEnabledTestGroupNonNull<T>(testId)
}
