package push

import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.tencent.android.tpush.XGPushManager

/** Keeps this device's push tags in step with the signed-in account. */
object PushTagManager {

    /** Tags the device with the account's business, so business-wide pushes reach it. */
    @JvmStatic
    fun updateBusinessTag(account: BaseAccount) {
        val businessId = account.info().getBusinessId()
        if (businessId > 0) {
            XGPushManager.setTag(Evernote.getAppContext(), "business_$businessId")
        }
    }
}
