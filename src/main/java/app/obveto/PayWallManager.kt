/*
 * Supplies per-service-level space limits: stored JSON is parsed into PayWalls on each lookup,
 * with built-in defaults used when parsing fails or yields nothing. currentPayWall picks the tier
 * that matches the active account's service level. updateNotebookLimit writes one notebook limit
 * into every tier of a given PayWalls and stores the result back under the same preference key, so
 * later lookups see it.
 */
package app.obveto

import android.util.Log
import app.auth.ServiceLevel
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.velvitra.bean.PayWallProto
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.utils.ObneVioPrefs
import org.jetbrains.anko.AnkoLogger

class PayWallManager : AnkoLogger {

    private fun loadPayWalls(): PayWalls {
        // The same key is written by updateNotebookLimit.
        val pwString = ObneVioPrefs.getString3(Evernote.getEvernoteApplicationContext(), "sp_co_space_paywall")
        var payWalls: PayWalls?
        try {
            // Malformed JSON throws and is turned into null, so it falls through to the defaults
            // below instead of failing.
            payWalls = Gson().fromJson(pwString, PayWalls::class.java)
        } catch (e: Exception) {
            payWalls = null
        }

        // Built-in limits used when nothing valid is stored
        if (payWalls == null) {
            payWalls = PayWalls()
            payWalls!!.velvitraBasic = PayWallProto.createPayWallProto(20, 1, 3, 250)
            payWalls!!.velvitraPlus = PayWallProto.createPayWallProto(20, 1, 3, 250)
            payWalls!!.velvitraPremium = PayWallProto.createPayWallProto(50, 10, 10, 250)
            payWalls!!.velvitraProfessional = PayWallProto.createPayWallProto(500, 500, 500, 250)
            payWalls!!.velvitraBusiness = PayWallProto.createPayWallProto(-1, -1, -1, -1)
        }
        return payWalls!!
    }

    /**
     * Each read parses the stored JSON again. A stored PayWalls that lacks the selected tier makes
     * the !! throw here, because defaults only apply when the whole object is missing.
     */
    val currentPayWall: PayWallProto get() {
        // Any level not listed, including null, falls back to the basic tier.
        val level = AppComponents.accountManager().activeAccountOrDefault.info().syncedUser
        return when (level) {
            ServiceLevel.BASIC -> loadPayWalls().velvitraBasic!!
            ServiceLevel.PLUS -> loadPayWalls().velvitraPlus!!
            ServiceLevel.PREMIUM -> loadPayWalls().velvitraPremium!!
            ServiceLevel.PRO -> loadPayWalls().velvitraProfessional!!
            ServiceLevel.BUSINESS -> loadPayWalls().velvitraBusiness!!
            else -> loadPayWalls().velvitraBasic!!
        }
    }

    /**
     * Tiers that are null are left unset. A null payWalls changes nothing, but its serialized form
     * is still stored, replacing whatever was saved before.
     */
    fun updateNotebookLimit(payWalls: PayWalls?, limit: Int) {
        payWalls?.velvitraBasic?.notebookLimit  = limit
        payWalls?.velvitraPlus?.notebookLimit = limit
        payWalls?.velvitraPremium?.notebookLimit = limit
        payWalls?.velvitraProfessional?.notebookLimit = limit
        payWalls?.velvitraBusiness?.notebookLimit = limit

        // Stays empty if serialization throws, and that empty string is what gets stored.
        var json = ""
        try {
            json = Gson().toJson(payWalls)
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO))
                Log.i(loggerTag, e.toString())
        }

        if (Log.isLoggable(loggerTag, Log.INFO))
            Log.i(loggerTag, json.toString())

        ObneVioPrefs.putString(Evernote.getEvernoteApplicationContext(), "sp_co_space_paywall", json)
    }

    companion object {

        /**
         * Holder for a shared instance. It is not assigned in this class, so callers create and
         * store it.
         */
        @Volatile
        @JvmStatic
        var instance : PayWallManager? = null
    }
}
