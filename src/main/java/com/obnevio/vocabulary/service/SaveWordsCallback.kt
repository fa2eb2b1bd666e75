/*
 * Handles the result of the save-words HTTP call for the vocabulary sync service. A transport
 * failure, or a 401 whose message is exactly "Unauthorized", resets the sync state. Other HTTP
 * errors take the pull-failure path. A success hands the words and the response body to the
 * delete-response handler.
 */
package com.obnevio.vocabulary.service

import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

import logging.Logger2

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveWordsCallback(private val syncService: VocabularySyncService, private val words: List<DBOnlyWord?>) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        val logger = Logger2.DEFAULT
        if (logger.isEnabled(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - VocabularySyncService saveWords e = $t")
        }
        VocabularySyncService.resetSyncStateUnauthorized(syncService)
    }

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (!response.isSuccessful) {
            // The status code and the reason text must both match; a 401 with any other message
            // falls through to the general failure branch.
            if (response.code() == 401 && StringUtils.isEqual(response.message(), "Unauthorized")) {
                VocabularySyncService.resetSyncStateUnauthorized(syncService)
                return
            }
            VocabularySyncService.onPullFailed(syncService)
            // The toast shows only when the service's error-tips flag is set.
            if (VocabularySyncService.getShowErrorTips(syncService)) {
                ToastUtils.showShortMessage(R.string.library_network_error_tips)
            }
            return
        }
        VocabularySyncService.handleDeleteResponse(syncService, words, response.body())
    }
}
