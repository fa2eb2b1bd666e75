/*
 * Fetches and caches, per signed-in user, the group assignment for every A/B test in AbTestId. For
 * each test, fetchAllTests skips a test that has a stored winning-group map or aborted stored
 * experiment data. Otherwise it asks the server for a winning group and, when none comes back or
 * the call fails, joins the experiment instead. Both calls run on RxJava's io scheduler, and their
 * callbacks write Gson JSON into preferences keyed by test guid and user id. getGroupAttributes
 * reads that storage back, so results show up only after the asynchronous calls finish.
 */
package app.abtest

import android.text.TextUtils
import android.util.Log
import app.network.ApiClient
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.abtest.Data
import com.obnevio.abtest.ExperimentParam
import com.obnevio.abtest.Group
import com.obnevio.abtest.WinGroupParam
import com.obnevio.abtest.WinGroupResult
import com.obnevio.utils.ObneVioPrefs
import logging.Logger2
import net.UserAgentInterceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType

/**
 *  AB 测试管理控制类
 */
object AbTestManager {

    /**
     *  根据传入的测试id获取并保存AB测试的数据
     *  @param testGuid :需要获取的AB测试的id
     */
    private fun fetchExperiment(testGuid: String) {
        // A missing auth token becomes an empty string, so the request is still sent, with an
        // empty auth header.
        val accountManager = AppComponents.accountManager()
        val token = accountManager.account.info().authToken ?: ""
        val userAgent = UserAgentInterceptor.getUserAgent()

        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "userAgent = $userAgent")
        }

        val deviceId = DisplayUtils.getDeviceId()
        // Only the device id and test guid vary between calls; the other fields are the same fixed
        // values for every test.
        val fetchExperimentParam = ExperimentParam(
            2,
            "2.8.5",
            deviceId,
            1,
            testGuid
        )

        // Exceptions thrown while building the request or subscribing, such as from the non-null
        // assertion on the Retrofit instance, are swallowed here, so nothing is sent or stored;
        // failures of the request itself reach ExperimentErrorCallback instead.
        runCatching {
            val jsonMediaType = "application/json; charset=utf-8".toMediaType()
            val json = Gson().toJson(fetchExperimentParam)
            val body = RequestBody.create(jsonMediaType, json)
            val retrofitApiClient = ApiClient.getInstance().getRetrofit()!!
            val experimentApi = retrofitApiClient.create(ExperimentApi::class.java)
            // The success callback stores the returned data; the completion and subscription hooks
            // do nothing.
            experimentApi.participateExperiment(userAgent, token, body)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    ExperimentResultCallback(fetchExperimentParam, userAgent, token, testGuid),
                    ExperimentErrorCallback,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }

    /**
     * Called by ExperimentResultCallback; it overwrites any earlier data for this test and user
     * and drops any exception.
     */
    internal fun saveExperimentData(data: Data, testGuid: String) {
        runCatching {
            val appContext = Evernote.getAppContext()
            ObneVioPrefs.putString(appContext, experimentKey(testGuid), Gson().toJson(data))
        }
    }

    /**
     * A group with null attribute values writes nothing, so the test is not marked finished and
     * the next fetch asks the server again.
     */
    private fun saveWinGroupAttributes(group: Group, testGuid: String) {
        group.attributeValues?.let {
            runCatching {
                val appContext = Evernote.getAppContext()
                ObneVioPrefs.putString(appContext, winGroupKey(testGuid), Gson().toJson(it))
            }
        }
    }

    /**
     * Checks run in order: stored winner, then aborted experiment, then network; each early return
     * avoids any request.
     */
    private fun fetchSingleTest(testGuid: String) {

        // Any stored winning-group map, even an empty one, marks the test settled for this user.
        val winGroupattributes = loadWinGroupAttributes(testGuid)
        if (winGroupattributes != null) {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, "abtest  testFinished: $testGuid")
            }
            return
        }

        // Null data, from no earlier participation or from unreadable JSON, falls through to a
        // fresh fetch.
        val data = loadExperimentData(testGuid)
        if (data?.isTestAborted() == true) {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, "abtest  testAborted: $testGuid")
            }
            return
        }

        if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
            Logger2.instance.log(Log.DEBUG, null, null, "abtest fetchSingleTest testGuid: $testGuid")
        }
        val accountManager = AppComponents.accountManager()
        val token = accountManager.account.info().authToken ?: ""
        val userAgent = UserAgentInterceptor.getUserAgent()

        if (testGuid.isEmpty()) {
            Observable.empty<Any>()
        }

        val deviceId = DisplayUtils.getDeviceId()
        val fetchWinGroupParam = WinGroupParam(
            2,
            "2.8.5",
            deviceId,
            testGuid
        )

        val jsonMediaType = "application/json; charset=utf-8".toMediaType()
        val jsonString = Gson().toJson(fetchWinGroupParam)
        val body = RequestBody.create(jsonMediaType, jsonString)
        val retrofitApiClient = ApiClient.getInstance().getRetrofit()!!
        val experimentApi = retrofitApiClient.create(ExperimentApi::class.java)
        // On success FetchWinGroupCallback saves a winner or falls back to participation; on error
        // FetchWinGroupErrorCallback falls back to participation.
        experimentApi.fetchWinGroup(userAgent, token, body)
            .subscribeOn(Schedulers.io())
            .subscribe(
                FetchWinGroupCallback(testGuid),
                FetchWinGroupErrorCallback(testGuid),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Returns null for a missing or empty preference and for JSON that Gson cannot parse, so
     * corrupt storage reads the same as never fetched.
     */
    private fun loadExperimentData(testGuid: String): Data? {
        val appContext = Evernote.getAppContext()
        val json = ObneVioPrefs.getStringWithDefault(appContext, experimentKey(testGuid),"")
        if (TextUtils.isEmpty(json)) {
            return null
        }

        return try {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, "abtest getExperimentData json: $json")
            }
            Gson().fromJson(json, DataTypeToken().type)
        } catch (e: Exception) {
            if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                Logger2.instance.log(Log.ERROR, null, e, "abtest getExperimentData failed!")
            }
            null
        }
    }

    /**
     * The user id keeps assignments separate across accounts; for example, guid g and user 42 give
     * pref_key_abtest_experiment-g-42.
     */
    private fun experimentKey(testGuid: String): String {
        val accountManager = AppComponents.accountManager()
        val info = accountManager.account
        val userId = info.userId
        return "pref_key_abtest_experiment-$testGuid-$userId"
    }

    /**
     * Follows the same null rules as loadExperimentData, here for the winning-group map.
     */
    private fun loadWinGroupAttributes(testGuid: String): Map<String, String>? {
        val appContext = Evernote.getAppContext()
        val key = winGroupKey(testGuid)
        val json = ObneVioPrefs.getStringWithDefault(appContext, key,"")
        if (TextUtils.isEmpty(json)) return null
        return try {
            if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                Logger2.instance.log(Log.DEBUG, null, null, "abtest getWinGroupAttribute json: $json")
            }
            Gson().fromJson(json, WinGroupAttributesTypeToken().type)
        } catch (e: Exception) {
            if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                Logger2.instance.log(Log.ERROR, null, e, "abtest getWinGroupAttribute failed!")
            }
            null
        }
    }

    /**
     * Uses the same guid-and-user scheme as experimentKey but a different prefix, so both values
     * can be stored side by side.
     */
    private fun winGroupKey(testGuid: String): String {
        val accountManager = AppComponents.accountManager()
        val info = accountManager.account
        val userId = info.userId
        return "pref_key_abtest_win_group-$testGuid-$userId"
    }

    /**
     * Iterates every AbTestId, NONE included; an exception thrown synchronously for one test ends
     * the loop, so the later tests are not fetched this round.
     */
    fun fetchAllTests() {
        try {
            for (abTestId in AbTestId.values()) {
                fetchSingleTest(abTestId.testGuid)
            }
        } catch (e: Exception) {
            if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                Logger2.instance.log(Log.ERROR, null, e, "abtest fetchAllTest failed !")
            }
        }
    }

    /**
     * A stored winning-group map takes precedence; otherwise the experiment's own group is used
     * only when the stored data reports the test available, and every other case gives null.
     */
    fun getGroupAttributes(abTestId: AbTestId): Map<String, String>? {
        return loadWinGroupAttributes(abTestId.testGuid) ?: run {
            val data = loadExperimentData(abTestId.testGuid)
            if (data != null) {
                if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                    Logger2.instance.log(
                        Log.DEBUG, null, null,
                        "abtest test status : ${data.status}    testGuid:${abTestId.testGuid}"
                    )
                }
                if (data.isTestAvailable()) {
                    val group = data.group
                    if (group != null) {
                        return group.attributeValues
                    }
                }
            }
            return null
        }
    }


    /**
     * Success handler for the winning-group request.
     */
    private class FetchWinGroupCallback(private val testGuid: String) :
        Consumer<WinGroupResult> {

        override fun accept(result: WinGroupResult?) {
            if (Logger2.instance.isLoggable(Log.INFO, null)) {
                Logger2.instance.log(Log.INFO, null, null, "abtest: fetchWinGroup: $result")
            }

            // A null result or null data means there is no winner yet, so the user joins the
            // experiment instead.
            val data = result?.data
            if (data != null) {
                saveWinGroupAttributes(data, testGuid)
            } else {
                if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                    Logger2.instance.log(
                        Log.DEBUG, null, null,
                        "abtest fetchWinGroup success but test not finished! $testGuid"
                    )
                }

                fetchExperiment(testGuid)
            }
        }

    }

    /**
     * Any failure of the winning-group request also falls back to participation, so the test can
     * still be assigned.
     */
    private class FetchWinGroupErrorCallback(private val testGuid: String) :
        Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            if (Logger2.instance.isLoggable(Log.ERROR, null)) {
                Logger2.instance.log(Log.ERROR, null, null, "abtest fetchWinGroup failed: $throwable")
            }

            fetchExperiment(testGuid)
        }
    }

    /**
     * Gson needs these TypeToken subclasses to keep the generic types that erasure would otherwise
     * drop.
     */
    class WinGroupAttributesTypeToken : TypeToken<Map<String, String>>()
    class DataTypeToken : TypeToken<Data>()

}
