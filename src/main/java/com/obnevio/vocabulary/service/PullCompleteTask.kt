/*
 * RxJava completion action for one pulled page: if the response says more remain, it pulls again
 * from that page's update time; otherwise it logs completion and pushes local changes.
 */
package com.obnevio.vocabulary.service

import com.obnevio.vocabulary.bean.VocabularyPullResponse

import logging.Logger2

import io.reactivex.functions.Action

internal class PullCompleteTask(private val syncService: VocabularySyncService, private val pullResponse: VocabularyPullResponse) : Action {
    override fun run() {
        if (pullResponse.hasMore) {
            syncService.pullFromServer(pullResponse.updateTime)
        } else {
            val logger = Logger2.DEFAULT
            if (logger.isEnabled(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - pull completed")
            }
            syncService.pushLocalChanges()
        }
    }
}
