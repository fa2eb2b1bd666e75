package billing

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

/**
 * Stand-in for the Play Store in-app billing service bound through [binder]: no store is reached,
 * and every call answers BILLING_UNAVAILABLE (response code 3), so nothing is ever bought or owned.
 */
class InAppBillingService(private val binder: IBinder?) {

    @Throws(RemoteException::class)
    fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?): Int = BILLING_UNAVAILABLE

    @Throws(RemoteException::class)
    fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skusBundle: Bundle?): Bundle =
        unavailable()

    @Throws(RemoteException::class)
    fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?): Bundle =
        unavailable()

    @Throws(RemoteException::class)
    fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String?): Int = BILLING_UNAVAILABLE

    private fun unavailable(): Bundle = Bundle().apply { putInt("RESPONSE_CODE", BILLING_UNAVAILABLE) }

    companion object {
        const val BILLING_UNAVAILABLE = 3
    }
}
