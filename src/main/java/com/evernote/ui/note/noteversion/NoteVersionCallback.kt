/*
 * Turns the reply to a note version list request into a HistoryListViewModel.ViewModelResult,
 * posts it on the view model's responseLiveData and clears isLoading first. Transport failures
 * post a failed result with the exception message, and so do exceptions while reading or parsing.
 * The refresh flag given at construction is copied into every result.
 */
package com.evernote.ui.note.noteversion

import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.NoteVersionResponse
import com.google.gson.Gson
import logging.Logger2 as Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoteVersionCallback(
    private val viewModel: HistoryListViewModel,
    private val refresh: Boolean
) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        viewModel.isLoading = false
        val result = HistoryListViewModel.ViewModelResult().apply {
            refresh = this@NoteVersionCallback.refresh
            success = false
            errorMessage = t.message
        }
        viewModel.responseLiveData.postValue(result)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "NoteVersionViewModel onFailure = $t")
        }
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "NoteVersionViewModel onResponse")
        }
        try {
            viewModel.isLoading = false
            val result = HistoryListViewModel.ViewModelResult().apply {
                refresh = this@NoteVersionCallback.refresh
                // Success depends only on the HTTP code being 200. A non-200 reply that has a body
                // is still parsed and its data attached.
                success = response.code() == 200
            }
            // With no body, the result is posted without any parsed response.
            if (response.body() == null) {
                viewModel.responseLiveData.postValue(result)
                return
            }
            val responseString = response.body()!!.string()

            val responseParsed = Gson().fromJson(responseString, NoteVersionResponse::class.java)

            // Gson returns null for an empty body, so these safe calls leave the response null
            // instead of throwing.
            responseParsed?.data?.forEach { versionInfo ->
                // make up userinfo
                versionInfo.uids.keys.forEachIndexed { index, uid ->
                    val userInfo = UserInfo(uid, "", viewModel.colors[index % viewModel.colors.size], null)
                    // Colors cycle through the palette by key position: with 5 colors, the seventh
                    // uid (index 6) gets colors[1]. Names are left empty.
                    versionInfo.userInfos.add(userInfo)
                }
            }

            result.response = responseParsed

            // Only exceptions from this try block are caught; if one is thrown, a failed result is
            // posted for this response instead.
            viewModel.responseLiveData.postValue(result)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "getNoteVersionList e: $e")
            }
            val failed = HistoryListViewModel.ViewModelResult().apply {
                refresh = this@NoteVersionCallback.refresh
                success = false
                errorMessage = e.message
            }
            viewModel.responseLiveData.postValue(failed)
        }
    }
}
