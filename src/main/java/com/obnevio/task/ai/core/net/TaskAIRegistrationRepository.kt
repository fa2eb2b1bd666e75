/*
 * Network access for the task AI feature: a Retrofit call for the user's remaining AI request
 * count and a server-sent-events stream for text completion. The stream call builds a random
 * request id and a URL-safe Base64 JSON description. It sends both as query parameters, with the
 * active account's auth token in a header, and reports each parsed event, close or failure through
 * the caller's callbacks. The Retrofit service, the OkHttp client and Gson are created lazily on
 * first use and then reused.
 */
package com.obnevio.task.ai.core.net

import android.util.Base64
import app.network.ApiClient
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.task.ai.core.net.model.BaseResponseModel
import com.obnevio.task.ai.core.net.model.CompletionTextStream
import com.obnevio.task.ai.core.net.model.LimitCountModel
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import logging.Logger2 as LogUtils3
import net.UserAgentInterceptor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.json.JSONObject

class TaskAIRegistrationRepository {
    private val apiService: TaskAiApi by lazy {
        ApiClient.getInstance()
            .getRetrofit()!!
            .create(TaskAiApi::class.java)
    }

    /**
     * Two-minute connect, read and write timeouts give the long-lived stream room between events;
     * within this class the client serves only the SSE request.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(UserAgentInterceptor())
            .build()
    }
    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Encodes bytes as unpadded, unwrapped Base64, then swaps '/' for '_' and '+' for '-' to get
     * the URL-safe alphabet.
     */
    fun base64UrlEncode(input: ByteArray): String {
        val base64 = Base64.encodeToString(input, Base64.NO_PADDING or Base64.NO_WRAP)
        val withUnderscores = Pattern.compile("\\/").matcher(base64).replaceAll("_")
        val compile = Pattern.compile("\\+")
        val result = compile.matcher(withUnderscores).replaceAll("-")
        return result
    }

    /**
     * 获取AI剩余次数
     */
    suspend fun requestAICounter(): BaseResponseModel<LimitCountModel>? {
        // Any exception, from the account lookup or the call itself, yields null, so callers must
        // treat null as a failed fetch; a missing token is sent as an empty string.
        return try {
            val activeAuth = AppComponents.accountManager().activeAccountOrDefault.info()
            apiService.fetchUserRequestCounter(activeAuth.getAuthToken() ?: "", 6)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * SSE 文本补全流分发实时AI处理
     */
    fun requestCompletionStream(
        scenarioName: String,
        input: String,
        onSuccess: (data: BaseResponseModel<CompletionTextStream>) -> Unit,
        onError: ((Throwable?) -> Unit)?,
        onClosed: (() -> Unit)?,
        onRequestId: (requestId: String) -> Unit,
    ) {
        // The request id is the UUID's 16 bytes, high 64 bits first because ByteBuffer is
        // big-endian, encoded unpadded to 22 characters, since 128 bits need ceil(128/6) = 22
        // Base64 digits.
        val uuid = UUID.randomUUID()
        val buffer = ByteBuffer.wrap(ByteArray(16))
        buffer.putLong(uuid.mostSignificantBits)
        buffer.putLong(uuid.leastSignificantBits)
        val base64RequestUUID = base64UrlEncode(buffer.array()).replace("==", "")
        // The id reaches the caller on the calling thread, before the request is built or sent.
        onRequestId.invoke(base64RequestUUID)

        // The description is JSON holding the input and a fixed language; it is UTF-8 encoded,
        // then URL-safe Base64 encoded for the description query parameter.
        val descriptionJson = JSONObject().apply {
            put("input", input)
            put("language", "English")
        }.toString()
        val base64Description = base64UrlEncode(descriptionJson.toByteArray(Charsets.UTF_8))

        val account = AppComponents.accountManager().activeAccountOrDefault
        val activeAuth = account.info()

        // A null service URL on the account falls back to the default host.
        val host: String =
            account.info().getServiceUrl() ?: "https://app.notes.example"
        val query = (host + "/third/ai-gateway/text-completion-stream").toHttpUrl().newBuilder()
            .addQueryParameter("request_id", base64RequestUUID)
            .addQueryParameter("scenario_name", scenarioName)
            .addQueryParameter("description", base64Description)
            .addQueryParameter("app_type", "6")
            .build()
        val request = Request.Builder()
            .url(query)
            .method("GET", null)
            .addHeader("auth", activeAuth.getAuthToken() ?: "")
            .build()
        val eventSourceListener = object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                if (LogUtils3.isLoggable(3, null)) {
                    LogUtils3.log(3, null, null, "SSETAG onEvent : data = $data ; type = $type ; id = $id")
                }
                // Each event's data is parsed as one BaseResponseModel of CompletionTextStream and
                // handed to onSuccess on OkHttp's callback thread, not the main thread.
                val fromJson: BaseResponseModel<CompletionTextStream> =
                    gson.fromJson(data, object : TypeToken<BaseResponseModel<CompletionTextStream>>() {}.type)
                onSuccess.invoke(fromJson)


            }

            override fun onClosed(eventSource: EventSource) {
                //请求被关闭
                if (LogUtils3.isLoggable(3, null)) {
                    LogUtils3.log(3, null, null, "SSETAG onClosed")
                }
                onClosed?.invoke()
            }

            override fun onFailure(
                eventSource: EventSource,
                t: Throwable?,
                response: Response?
            ) {
                //请求失败
                if (LogUtils3.isLoggable(3, null)) {
                    LogUtils3.log(3, null, null, "SSETAG onFailure error ${t?.toString()}")
                }
                onError?.invoke(t)
            }

            override fun onOpen(eventSource: EventSource, response: Response) {
                if (LogUtils3.isLoggable(3, null)) {
                    LogUtils3.log(3, null, null, "SSETAG onOpen")
                }
            }
        }

        // Starting the event source returns at once; all results arrive later through the
        // listener.
        EventSources.createFactory(okHttpClient).newEventSource(request, eventSourceListener)
    }
}
