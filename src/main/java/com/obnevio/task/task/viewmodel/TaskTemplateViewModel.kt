/*
 * Sends two authorized requests to the shard base URL, each with a caller-supplied body: one asks
 * for a generated URL and the other saves a template. Each outcome is published as an HttpResult
 * on its own LiveData. Callbacks use postValue, which may be called off the main thread. The two
 * calls share no state besides the authorization header, so they can run in any order.
 */
package com.obnevio.task.task.viewmodel

import android.app.Application
import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import httpclient.HttpClient

import com.evernote.task.sync.TaskSyncService

import httpcallback.JsonCallback

import org.json.JSONObject

import ai.ShardUrls

class TaskTemplateViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Carries only the outcome of a save, because the body of a successful response is discarded.
     */
    val saveResult: MutableLiveData<HttpResult> = MutableLiveData()
    /**
     * On success, data holds the returned URL. On any failure, success is false.
     */
    val urlResult: MutableLiveData<HttpResult> = MutableLiveData()


    /**
     * Sends params unchanged as the body. The authorization header is read from TaskSyncService
     * each time this is called.
     */
    fun generateUrl(params: String) {

        HttpClient.getInstance().newRequest().run {
            setUrl("${ShardUrls.baseUrl()}/third/tasks/app/inventory/generateUrl")
            addHeader("authorization", TaskSyncService.authorization)
            setAuthorized(true)
            setBody(params)
            setCallback(object : JsonCallback() {
                override fun onFailure(code: Int, error: String) {
                    urlResult.postValue(HttpResult(error = error))
                }

                override fun onSuccess(code: Int, response: String) {
                    try {
                        // optString gives an empty string when the key is missing. So both {} and
                        // {"url":""} post HttpResult() with success false and an empty error.
                        val url = JSONObject(response).optString("url")
                        // A response without a url counts as a failure with no message
                        if (url.isNullOrEmpty()) {
                            urlResult.postValue(HttpResult())
                        } else {
                            urlResult.postValue(HttpResult(true, data = url))
                        }
                    } catch (e: Exception) {
                        urlResult.postValue(HttpResult())
                        e.printStackTrace()
                    }
                }

            })
            execute()
        }
    }

    /**
     * Any response that reaches onSuccess counts as a saved template, whatever its content.
     */
    fun saveTemplate(params: String) {

        HttpClient.getInstance().newRequest().run {
            setUrl("${ShardUrls.baseUrl()}/third/tasks/app/inventory/template/save")
            addHeader("authorization", TaskSyncService.authorization)
            setAuthorized(true)
            setBody(params)
            setCallback(object : JsonCallback() {
                override fun onFailure(code: Int, error: String) {
                    saveResult.postValue(HttpResult(error = error))
                }

                override fun onSuccess(code: Int, response: String) {
                    saveResult.postValue(HttpResult(true))
                }

            })
            execute()
        }
    }


    /**
     * Its defaults make HttpResult() a failure with an empty error and empty data.
     */
    data class HttpResult(
            val success: Boolean = false,
            val error: String = "",
            val data: String = ""
    ) : Parcelable {
        /**
         * Fields are read back in writing order: success as a nonzero int, then error, then data.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (success) 1 else 0)
            parcel.writeString(error)
            parcel.writeString(data)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HttpResult> {
            override fun createFromParcel(parcel: Parcel): HttpResult {
                return HttpResult(parcel)
            }

            override fun newArray(size: Int): Array<HttpResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
