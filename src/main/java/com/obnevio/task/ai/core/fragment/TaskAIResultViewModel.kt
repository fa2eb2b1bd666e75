/*
 * Streams an AI completion for the current task type, gathers the CONTENT chunks with blocked
 * words masked, and parses the text into summary and bullet items when DONE arrives, or when the
 * stream closes early. A valid result is posted to resultList. A failure is posted to errorCode as
 * a code. An invalid result at DONE starts a fresh request, up to maxRetries extra times. Set
 * taskType and outputMode before calling requestAiResult: they choose the prompt name, whether a
 * summary is required, and the bullet cap. Each call keeps its own buffer and flags, which its
 * callbacks capture.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.task.ai.core.net.TaskAIRegistrationRepository
import com.obnevio.task.ai.core.net.model.CommonStatusModel
import logging.Logger2
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class TaskAIResultViewModel: ViewModel() {

    companion object {
        /**
         * Bullet cap for every taskType except 2. For example, 25 paragraph matches keep the first
         * 20.
         */
        private const val MAX_BULLET_SIZE = 20

        /**
         * Bullet cap when taskType is 2. For example, 14 matches keep the first 10.
         */
        private const val MAX_BULLET_EXPAND_SIZE = 10
    }

    /**
     * 1 大纲，2 头脑风暴，其他为待办
     */
    var taskType = 0

    /**
     * 为2时需要解析摘要
     */
    var outputMode = 1

    /**
     * 后端返回的原始Text
     */
    val contentText = MutableLiveData<String>()

    /**
     * Extra requests allowed after the first, so one call chain makes at most three requests.
     */
    private val maxRetries = 2

    /**
     * Volatile because the stream callbacks read and decrement it, and requestAiResult resets it.
     */
    @Volatile
    private var retryCount = 2

    /**
     * Created on the first request and reused for the retries.
     */
    private val streamClient: TaskAIRegistrationRepository by lazy { TaskAIRegistrationRepository() }

    /**
     * Posted only after isResultValid accepts the parsed items.
     */
    val resultList = MutableLiveData<List<BaseAIResultItem>>()

    /**
     * Receives the timeout, server and data codes, or the status code of an EXCEPTION event, which
     * can be null.
     */
    val errorCode = MutableLiveData<Int?>()

    /**
     * Returns true only if a BulletItem exists and, in outputMode 2, a SummaryItem also exists.
     * For example, mode 2 with bullets but no summary returns false.
     */
    private fun isResultValid(resultList: List<BaseAIResultItem>): Boolean {
        //必须同时满足这几个条件
        if(outputMode == 2 && !resultList.any { it is SummaryItem }) {
            //没有摘要
            return false
        }

        if(!resultList.any { it is BulletItem }) {
            //没有子项列表
            return false
        }

        //满足条件
        return true
    }

    /**
     * Appends to resultList instead of replacing it, so each call needs a fresh list.
     */
    private fun parseResults(
        contentBuilder: StringBuilder,
        resultList: MutableList<BaseAIResultItem>,
    ) {
        // The whole buffered response is matched at once, so items can span chunk boundaries.
        val allResponse = contentBuilder.toString()
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "TaskAIResultViewModel handleAIText $allResponse")
        }
        if (outputMode == 2) {
            //解析摘要
            var summaryItem: SummaryItem? = null
            // Only the first summary match is used.
            val summaryMatcher = SummaryItem.titlePattern.matcher(allResponse)
            if (summaryMatcher.find()) {
                //找到了
                summaryItem = SummaryItem()
                // Keeps the matched span with its tags removed by SummaryItem.stripTags.
                summaryItem.content = SummaryItem.stripTags(
                    allResponse.substring(summaryMatcher.start(), summaryMatcher.end())
                )
            }
            if (summaryItem != null) {
                resultList.add(summaryItem)
            }
        }

        val bulletList = mutableListOf<BaseAIResultItem>()
        //找到子item
        val bulletMatcher = BulletItem.paragraphPattern.matcher(allResponse)
        // Every non-overlapping paragraph match becomes a bullet, in text order.
        while (bulletMatcher.find()) {
            val bulletItem = BulletItem()
            bulletItem.content = SummaryItem.stripTags(
                allResponse.substring(
                    bulletMatcher.start(),
                    bulletMatcher.end()
                )
            )
            bulletList.add(bulletItem)
        }
        // Truncation happens after all matches are collected, so the summary stays first and the
        // earliest bullets are kept.
        resultList.addAll(bulletList.take(
            if (taskType == 2) MAX_BULLET_EXPAND_SIZE
            else MAX_BULLET_SIZE
        ))
    }

    /**
     * retry is false for a caller's first request, which restores the full retry budget; retries
     * pass true so the count keeps falling.
     */
    fun requestAiResult(key: String, retry: Boolean) {
        val resultList = mutableListOf<BaseAIResultItem>()

        val contentBuilder = StringBuilder()

        // Set on DONE so onClosed does not parse the same buffer a second time.
        var isObtainCompleteData = false

        // onClosed parses partial text only if at least one CONTENT event arrived.
        var hasContentTypeData = false

        // Stops onClosed from posting a second error after an EXCEPTION or failed response.
        var hasExceptionData = false

        if (!retry) {
            //第一次请求
            retryCount = maxRetries
        }
        streamClient.requestCompletionStream(
            when (taskType) {
                1 -> "outline-with-p-tag"
                2 -> "brainstorm-with-p-tag"
                else -> "todo-list-with-p-tag"
            },
            key,
            onError = {
                errorCode.postValue(
                    if (it is TimeoutException || it is SocketTimeoutException) {
                        // Both timeout types map to the timeout code, and every other throwable
                        // maps to the internal error code.
                        CommonStatusModel.CODE_TIME_OUT_ERROR
                    } else {
                        CommonStatusModel.CODE_AI_SERVER_INTERNAL_ERROR
                    }
                )
            },
            onSuccess = { response ->
                if (response.isSuccess()) {
                    //成功
                    if (response.event == "CONTENT") {
                        hasContentTypeData = true
                        //返回的内容
                        val data = response.data
                        val text = data?.text
                        var inputText = ""
                        if (text != null) {
                            inputText = text
                            //处理敏感词
                            data?.blockedWords?.forEach { word ->
                                val hideStr = StringBuilder()
                                // The mask length is endPosition minus beginPosition, so begin 3
                                // and end 7 give four stars. replace swaps every occurrence of
                                // matchItem, not only the one at that position.
                                repeat((word.beginPosition until word.endPosition).count()) {
                                    hideStr.append("*")
                                }
                                inputText = inputText.replace(word.matchItem, hideStr.toString())
                            }
                        }
                        // A chunk with null text appends an empty string.
                        contentBuilder.append(inputText)
                    }

                    if (response.event == "DONE") {
                        //全部请求完了
                        //解析出待办列表
                        isObtainCompleteData = true
                        parseResults(contentBuilder, resultList)

                        // A retry starts a new stream with new local buffers and drops this one.
                        // With maxRetries 2, the third invalid result posts CODE_AI_DATA_ERROR.
                        if (!isResultValid(resultList)) {
                            //数据不合法
                            if (retryCount > 0) {
                                //重试吧
                                retryCount -= 1
                                //重试
                                requestAiResult(key, true)
                            } else {
                                //没有重试次数了
                                errorCode.postValue(CommonStatusModel.CODE_AI_DATA_ERROR)
                            }
                        } else {
                            // The qualifier targets the LiveData field, because the local
                            // resultList shadows it.
                            this.resultList.postValue(resultList)
                        }
                    }
                } else {
                    //数据不合法
                    if (response.event == "EXCEPTION") {
                        errorCode.postValue(response.status?.code)
                    } else {
                        errorCode.postValue(CommonStatusModel.CODE_AI_SERVER_INTERNAL_ERROR)
                    }
                    // Set after the error is posted, for the check in onClosed.
                    hasExceptionData = true
                }
            },
            onClosed = {
                if (!isObtainCompleteData && hasContentTypeData && !hasExceptionData) {
                    //没有获取到完整的数据
                    parseResults(contentBuilder, resultList)
                    // Partial data has no retry path: if it is invalid, a data error is posted at
                    // once.
                    if (!isResultValid(resultList)) {
                        errorCode.postValue(CommonStatusModel.CODE_AI_DATA_ERROR)
                    } else {
                        this.resultList.postValue(resultList)
                    }
                }
            },
            onRequestId = {
                contentText.value = it
            }
        )
    }

}
