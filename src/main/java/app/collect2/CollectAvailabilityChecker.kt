/*
 * Decides whether the Collect feature can be offered, returning a FeatureStatus that names the
 * first failing check, or null once every check passes. The checks run in a fixed order: a
 * logged-in account must exist, the test group or release channel must allow the feature, the
 * first account's login date must be at least one onboarding delay old, and any stored block must
 * be at least three delays old. Its one side effect is clearing an expired block in
 * collectStorage. Each outcome is logged at level 3 when that level is loggable.
 */
package app.collect2

import app.buildinfo.BuildChannel
import app.platform.time.Clock
import com.evernote.android.collect.CollectStorage
import com.evernote.client.AccountManager
import com.evernote.client.gtm.TestGroupHolder
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.preferences.CollectFlags
import logging.Logger2
class CollectAvailabilityChecker(
    private val accountManager: AccountManager,
    private val collectTestProvider: TestGroupHolder<CollectTest.CollectGroup>,
    private val clock: Clock,
    private val collectStorage: CollectStorage,
    private val testPref: CollectFlags,
    private val releaseType: BuildChannel,
) : CollectChecker {

    override fun checkAvailability(): FeatureStatus? {
        val accounts = accountManager
            .getAccounts()
            .filter { it.isLoggedIn }

        val periods = accounts
            .map {
                it.info().loginDate
            }
        // Only the first logged-in account's login date is used, so the order of getAccounts
        // decides which account is judged.
        val lastPeriod = periods.firstOrNull()

        if (accounts.isEmpty() || lastPeriod == null) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "Collect available false, account is null")
            }
            return FeatureStatus.NO_ACCOUNT
        }
        val collectTest = collectTestProvider.getEnabledGroup()
        if (!collectTest.isCollectEnabled) {
            val isReleaseTypeCheckDisabled = testPref.disableReleaseTypeCheckFlag.value
            // This runs only when the test group leaves Collect disabled; then only DEV, CI and
            // BETA builds pass, and setting the flag refuses the feature on every channel.
            if (isReleaseTypeCheckDisabled || releaseType !in CollectChecker.CollectConfig.releaseTypes) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "Collect available false, test group $collectTest")
                }
                return FeatureStatus.WRONG_TEST_GROUP
            }
        }

        // With the short-delay flag, the delay becomes 1 ms instead of one day, which shrinks both
        // the account-age check and the block check.
        val onboardingDelay = if (testPref.shortOnboardingDelayFlag.value)
            1L
        else CollectChecker.CollectConfig.oneDayMillis
        if (!clock.hasElapsed(onboardingDelay, lastPeriod)) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "Collect available false, account is too new ${clock.now()}, account created $lastPeriod")
            }
            return FeatureStatus.ACCOUNT_TOO_NEW
        }

        if (collectStorage.isBlocked) {
            // A block lasts three delays, for example three days normally, so a block set two days
            // ago returns BLOCKED and one set four days ago is cleared. With the short-delay flag
            // on, the flag alone keeps returning BLOCKED.
            if (!clock.hasElapsed(onboardingDelay * 3, collectStorage.blockedDate) ||
                testPref.shortOnboardingDelayFlag.value
            ) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "Collect available false, collect is blocked since ${collectStorage.blockedDate}, current time ${clock.now()}")
                }
                return FeatureStatus.BLOCKED
            } else {
                // The expired block date is cleared, and control then falls through to the null
                // result.
                collectStorage.clearBlockedDate()
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "Collect available true, collect unblocked")
                }
            }
        }

        // Null, not ELIGIBLE, signals that no check refused the feature.
        return null
    }

}
