package collect

import android.content.Context
import app.collect2.CollectChecker
import app.collect2.FeatureStatus
import com.evernote.util.AppComponents

/**
 * Answers whether the collect feature is available: null when it is, otherwise the reason. The
 * full check runs through the installed [CollectChecker]; until one is installed only the account
 * check is made, and a signed-in account still gets WRONG_TEST_GROUP (feature off).
 */
class CollectAvailableHelper(private val context: Context) {

    @Volatile
    var checker: CollectChecker? = null

    fun currentStatus(): FeatureStatus? {
        checker?.let { return it.checkAvailability() }
        val loggedIn = AppComponents.accountManager().hasLoggedInAccount()
        return if (loggedIn) FeatureStatus.WRONG_TEST_GROUP else FeatureStatus.NO_ACCOUNT
    }
}
