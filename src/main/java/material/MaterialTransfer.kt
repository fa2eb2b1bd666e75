/*
 * Moves material resources between the device and the server. uploadMaterial sends a file with
 * URL-encoded JSON metadata as a multipart request, downloadMaterial streams a file to local
 * storage and can resume, and deleteMaterial sends a delete through the same multipart form.
 * Replies reach UploadCallback and DeleteCallback, which parse a ServiceDataBean, save the used
 * quota in app preferences and map the server code to an UploadResult. They then write the
 * material's new state through MaterialStore or report straight to the listener. Downloads run in
 * DownloadSubscriber, whose subscriptions collect in the shared disposables, and the partial byte
 * count is kept in preferences under the material id so a later call knows where to resume.
 */
package material

import com.obnevio.library.VideoType
import com.davemorrissey.labs.subscaleview.PathUtils
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.evertask.R
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.MaterialSyncListener
import com.obnevio.library.TaskCallback
import com.obnevio.library.UploadCallback as UploadListener
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.ServiceDataBean
import com.obnevio.library.bean.TranslateContent
import library.db.MaterialStore
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging.Logger2 as Logger
import net.UserAgentInterceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import io.reactivex.Observer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.reactivex.schedulers.Schedulers as IoSchedulers
import activation.ActivationResult
import app.material.MaterialUtils.getMaterialFilePath
import app.attachments.AccountType
import app.attachments.ResourceType as MaterialDataType
import app.attachments.SyncStatus
import app.attachments.UploadResult
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder

object MaterialTransfer {

    /**
     * Shared by every DownloadSubscriber: each one adds its subscription here in onSubscribe, so
     * clearDownloads can reach every download started since the last clear. Upload and delete
     * calls use Retrofit enqueue and are not tracked here.
     */
    private var disposables = CompositeDisposable()

    /**
     * Affects downloads only; uploads and deletes in progress are not cancelled by this call.
     */
    fun clearDownloads() {
        //取消所有正在请求的任务
        try {
            // Clearing disposes the current subscriptions but keeps the composite usable, so
            // downloads subscribed after this call still run.
            disposables.clear()
        } catch (e: Throwable) {
            Logger.d("clearDownload exception = $e")
            e.printStackTrace()
        }
    }

    /**
     * 上传网络请求回调
     */
    internal class UploadCallback(private val material: Material, private val showToast: Boolean, private val callback: UploadListener?, private val syncTime: Boolean) : Callback<ResponseBody> {
        /**
         * Holds the material being uploaded and changes it in place from the server's answer.
         * syncTime decides whether the server's updateTime overwrites material.syncTime on
         * success, and showToast only gates the network-error toast. onFailure runs when no HTTP
         * response arrived at all, and reports UNKNOWN_HOST whatever the actual cause was.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            Logger.d("upload failed throwable = $throwable")
            val uploadResult = UploadResult.UNKNOWN_HOST
            if (showToast) {
                ToastUtils.showShortMessage(R.string.library_network_error_tips)
            }
            // State and flags are set before the store write, so the failed state is persisted;
            // callback, result and throwable go to ErrorNotifyConsumer, which subscribes to that
            // store update instead of the callback being called directly here.
            material.syncState = SyncStatus.FAILED_NET.id
            material.isActive = PathUtils.toFlag(ActivationResult.fromCode(2))
            material.isDirty = PathUtils.toFlag(ActivationResult.fromCode(2))
            Logger.d("upload update material = $material")
            MaterialStore.updateMaterial(material)
                    .subscribe(ErrorNotifyConsumer<Any>(callback,uploadResult, throwable))
        }

        /**
         * A 2xx body is parsed as ServiceDataBean, and its serviceData code, mapped through
         * UploadResult.fromCode, picks the branch. A non-2xx status takes the same store path as
         * onFailure but reports UNKNOWN, with the status code as the throwable message.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Logger.d("upload response code = ${response.code()}")
            if (response.isSuccessful) {
                response.body()?.run {
                    try {
                        // string() reads the whole body at once and a body can be read only once,
                        // so content is kept for both logging and parsing.
                        val content = string()
                        Logger.d("upload content = $content")
                        if (!StringUtils.isEmptyText(content)) {
                            val bean = Gson().fromJson(content, ServiceDataBean::class.java)
                            bean.serviceData?.let {
                                // The quota is stored before the code is checked, so it is saved
                                // even when the server refuses the upload.
                                AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putString("MATERIAL_USED_QUOTA",it.usedQuota).apply()
                                Logger.d("upload code = ${it.code}, message = ${it.message}")
                                val uploadResult = UploadResult.fromCode(it.code)
                                when (uploadResult) {
                                    // A hash duplicate is handled like a success: in both cases
                                    // the server's metadata replaces the local fields.
                                    UploadResult.SUCCESS,
                                    UploadResult.DUPLICATE_RESOURCE_HASH -> {
                                        it.metadata?.let { metadata ->
                                            material.apply {
                                                materialId = metadata.materialId
                                                name = metadata.name
                                                resourceHash = metadata.resourceHash
                                                resourceSize = metadata.resourceSize
                                                audioLength = metadata.audioLength
                                                mime = metadata.mime
                                                extension = metadata.extension
                                                createTime = metadata.createTime
                                                // this@UploadCallback is needed because inside
                                                // material.apply the bare name syncTime resolves to
                                                // the material's field, not to the constructor flag.
                                                if(this@UploadCallback.syncTime){
                                                    syncTime = metadata.updateTime
                                                }
                                                // updateTime and clientUpdateTime both take the
                                                // server's clientUpdateTime, so the local timestamps
                                                // match what the server recorded for this client.
                                                updateTime = metadata.clientUpdateTime
                                                clientUpdateTime = metadata.clientUpdateTime
                                                // SUCCESS together with the flags below and
                                                // hasDirtyFile = false is what the store receives
                                                // for a completed upload.
                                                syncState = SyncStatus.SUCCESS.id
                                                isActive = PathUtils.toFlag(ActivationResult.fromCode(2))
                                                isDirty = PathUtils.toFlag(ActivationResult.fromCode(1))
                                                hasDirtyFile = false
                                                //translate info
                                                this.content = metadata.content
                                                transferType = metadata.transferType
                                                // translateState becomes 2 only when
                                                // translateComplete accepts the updated material;
                                                // otherwise it keeps its previous value.
                                                if(translateComplete(this)){
                                                    translateState = 2
                                                }
                                                mark = metadata.mark
                                            }
                                            Logger.d("upload update material = $material")
                                            MaterialStore.updateMaterial(material)
                                                    .subscribe(StatusConsumer<Any>(callback,uploadResult))
                                        } ?: run {
                                            // Reached when a success code comes without metadata;
                                            // nothing is written to the store in that case.
                                            callback?.run {
                                                onError(UploadResult.UNKNOWN, IllegalArgumentException("handleUploadResponse result is null"))
                                            }
                                        }
                                    }
                                    // Over quota: FAILED_QUOTA is persisted and hasDirtyFile is
                                    // set true, the opposite of the success branch, before
                                    // StatusNotifyConsumer handles the store update.
                                    UploadResult.EXCEED_CAPACITY_LIMIT -> {
                                        material.apply {
                                            syncState = SyncStatus.FAILED_QUOTA.id
                                            isActive = PathUtils.toFlag(ActivationResult.fromCode(2))
                                            isDirty = PathUtils.toFlag(ActivationResult.fromCode(2))
                                            hasDirtyFile = true
                                        }
                                        Logger.d("upload update material = $material")
                                        MaterialStore.updateMaterial(material)
                                                .subscribe(StatusNotifyConsumer<Any>(callback,uploadResult))
                                    }
                                    // This code and every unlisted one skip the store, so the
                                    // material keeps whatever state it had and only the callback
                                    // is told.
                                    UploadResult.SUCCESS_WITHOUT_RESOURCE_HASH -> callback?.onComplete(uploadResult)
                                    else -> callback?.onError(uploadResult, Exception("upload material failed"))
                                }

                            }
                        }
                        // Ending with Unit gives the run block a non-null result, so the ?: branch
                        // below, meant only for a null body, does not also run after a handled
                        // body.
                        Unit
                    } catch (e: Exception) {
                        Logger.d("uploadFullData error = $e")
                        e.printStackTrace()
                        // Parse or read errors, including malformed JSON from Gson, end here as
                        // UNKNOWN without touching the stored material.
                        callback?.onError(UploadResult.UNKNOWN, e)
                    }
                } ?: run {
                    callback?.onError(UploadResult.UNKNOWN, IllegalArgumentException("uploadFullData responseBody is null"))
                }

            } else {
                Logger.d("upload response errorBody = ${response.errorBody()?.string()}")
                Logger.d("upload response message = ${response.message()}")
                // The HTTP status becomes the throwable's message, so a 500 reply gives
                // Throwable("500").
                val throwable = Throwable(response.code().toString())
                val uploadResult = UploadResult.UNKNOWN
                if (showToast) {
                    ToastUtils.showShortMessage(R.string.library_network_error_tips)
                }
                material.apply {
                    syncState = SyncStatus.FAILED_NET.id
                    isActive = PathUtils.toFlag(ActivationResult.fromCode(2))
                    isDirty = PathUtils.toFlag(ActivationResult.fromCode(2))
                }
                Logger.d("upload update material = $material")
                MaterialStore.updateMaterial(material)
                        .subscribe(ErrorNotifyConsumer<Any>(callback,uploadResult, throwable))
            }
        }
    }

    /**
     * Writes one download response into file starting at savedRange, the byte offset already on
     * disk from an earlier attempt. taskId is passed back unchanged in every TaskCallback call so
     * the caller can tell tasks apart.
     */
    internal class DownloadSubscriber(private val material: Material, private val file: File, private val savedRange:Long, private val taskId:Int, private val callback: TaskCallback): Observer<ResponseBody> {
        override fun onSubscribe(d: Disposable) {
            // Registering in the shared composite is what lets clearDownloads dispose this
            // download.
            disposables.add(d)
        }

        override fun onNext(t: ResponseBody) {
            val materialId = material.materialId
            // total counts bytes in the file, not bytes in this response, so it starts at the
            // resume offset and grows from there.
            var total = savedRange
            val buf = ByteArray(8192)
            var len = 0
            var bis: BufferedInputStream? = null
            var raf: RandomAccessFile? = null
            var inputStream: InputStream? = null
            try {
                val fileSize = t.contentLength()
                inputStream = t.byteStream()
                bis = BufferedInputStream(inputStream, 8192)
                // The "rwd" mode writes each change to the file's content synchronously to
                // storage, and creates the file if it is missing.
                raf = RandomAccessFile(file, "rwd")
                // Only a fresh download sizes the file to the response length; on resume the
                // response holds just the remaining bytes, and sizing to that would cut off bytes
                // already saved.
                if (total == 0L) {
                    raf.setLength(fileSize)
                }
                // Seeking to total puts resumed bytes right after those already saved, matching
                // the range downloadMaterial asked for.
                raf.seek(total)
                var progress:Int
                var lastProgress = 0
                while (true) {
                    len = bis.read(buf)
                    if (len == -1) break
                    raf.write(buf, 0, len)
                    total += len
                    // The running byte count is saved under the material id after every chunk, so
                    // an interrupted download can resume from the last chunk written on the next
                    // downloadMaterial call.
                    AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putLong(materialId!!, total).apply()
                    // Percent of the file length, e.g. 50,000 bytes of a 200,000-byte file gives
                    // 25. With lastProgress at 0, a value of 4 is not reported, 5 is, and the next
                    // report then waits for 10 or more.
                    progress = ((100 * total) / raf.length()).toInt()
                    // 进度至少前进 5 个百分点才通知
                    if (progress > 0 && (progress - lastProgress > 4)) {
                        lastProgress = progress
                        callback.onProgress(taskId, progress)
                    }
                }
                // Forces the file's data to the device before completion is reported.
                raf.fd.sync()
                callback.onCompleted(taskId)
                // The saved offset is removed only after completion; when an exception is thrown
                // it stays, so the next call resumes from it.
                AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().remove(materialId!!).apply()
            } catch (e: Exception) {
                Logger.d("writeToFile exception = $e")
                callback.onError(taskId, e)
            } finally {
                // Closing runs after success and failure alike; an exception while closing is also
                // passed to callback.onError with the same taskId.
                try {
                    raf?.close()
                    inputStream?.close()
                    bis?.close()
                } catch (e: Exception) {
                    Logger.d("download exception = $e")
                    e.printStackTrace()
                    callback.onError(taskId, e)
                }
            }
        }

        /**
         * The whole body is consumed in onNext, so nothing is left to do when the stream ends.
         */
        override fun onComplete() {}

        /**
         * Errors from the request itself arrive here; errors while reading or writing the body are
         * handled inside onNext.
         */
        override fun onError(e: Throwable) {
            Logger.d("download error = $e")
            callback.onError(taskId, e)
        }

    }

    /**
     * 删除的网络回调
     */
    internal class DeleteCallback(val listener: MaterialSyncListener?, val material: Material) : Callback<ResponseBody> {
        /**
         * Handles the server's answer to deleteMaterial. When the request gets no response, the
         * local result depends on MaterialStore.getSyncState: if it emits true the material is
         * deleted locally at once, otherwise the row is kept and updated with new flags and the
         * current time as updateTime.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Logger.d("delete onFailure t = $t")
            MaterialStore.getSyncState(material)
                    .observeOn(IoSchedulers.io())
                    .subscribe(Consumer { flag ->
                        val isUnSync = flag as Boolean
                        Logger.d("delete isUnSync = $isUnSync")
                        if (isUnSync) {
                            MaterialStore.deleteMaterial(material)
                                    .observeOn(IoSchedulers.io())
                                    .subscribe(DeleteSuccessConsumer<Any>(this@DeleteCallback), DeleteErrorConsumer<Any>(this@DeleteCallback))
                        } else {
                            material.apply {
                                // Flags and updateTime are set before the store write, so the
                                // stored row carries the time of this failed attempt.
                                isActive = PathUtils.toFlag(ActivationResult.fromCode(1))
                                isDirty = PathUtils.toFlag(ActivationResult.fromCode(2))
                                updateTime = System.currentTimeMillis()
                            }
                            MaterialStore.updateMaterial(material)
                                    .subscribe(DeleteCountConsumer<Any>(this@DeleteCallback))
                        }
                    }, Consumer { e ->
                        listener?.run { onSyncError(UploadResult.UNKNOWN, e as Throwable) }
                        // A store error goes to the listener as UNKNOWN, and the material is
                        // neither deleted nor updated.
                        Logger.d("delete getSyncState error = $e")
                    })
        }

        /**
         * On a 2xx reply the body is parsed as for uploads and the server code decides whether the
         * local row is removed. Every error path in this method reports to the listener without
         * changing the stored material.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Logger.d("delete response.code = ${response.code()}")
            if (response.isSuccessful) {
                response.body()?.run {
                    try {
                        val content = string()
                        Logger.d("delete content = $content")
                        if (StringUtils.isEmptyText(content)) {
                            listener?.run { onSyncError(UploadResult.UNKNOWN, IllegalArgumentException("handleDeleteResponse content is empty.")) }
                        } else {
                            val bean = Gson().fromJson(content, ServiceDataBean::class.java)
                            bean.serviceData?.run {
                                // 将 usedQuota 存到 preference 中
                                val usedQuota = this.usedQuota
                                AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putString("MATERIAL_USED_QUOTA", usedQuota).apply()
                                Logger.d("delete code = $code, message = $message")
                                val deleteResult = UploadResult.fromCode(code)
                                when (deleteResult) {
                                    // Both codes remove the local row and pass material, listener
                                    // and result to MaterialDeleteConsumer; SUCCESS below uses
                                    // MaterialDeleteCountConsumer and ErrorCallbackConsumer
                                    // instead.
                                    UploadResult.SUCCESS_WITHOUT_RESOURCE_HASH, UploadResult.DUPLICATE_RESOURCE_HASH -> MaterialStore.deleteMaterial(material)
                                            .observeOn(IoSchedulers.io())
                                            .subscribe(MaterialDeleteConsumer<Any>(material, listener, deleteResult), DeleteErrorNotifier(listener))
                                    UploadResult.SUCCESS -> MaterialStore.deleteMaterial(material)
                                            .observeOn(IoSchedulers.io())
                                            .subscribe(MaterialDeleteCountConsumer<Any>(material, listener, deleteResult), ErrorCallbackConsumer(listener))
                                    // DUPLICATE is reported as a success, but the local row is
                                    // left in place.
                                    UploadResult.DUPLICATE -> listener?.run { onSyncSuccess(deleteResult) }
                                    else -> listener?.run { onSyncError(deleteResult, Exception("delete material failed")) }
                                }
                            } ?: run {
                                listener?.run { onSyncError(UploadResult.UNKNOWN, IllegalArgumentException("handleDeleteResponse serviceData is null")) }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.d("deleteMaterial failed error = $e")
                        e.printStackTrace()
                        listener?.run { onSyncError(UploadResult.UNKNOWN, e) }
                    }
                } ?: run {
                    listener?.run { onSyncError(UploadResult.UNKNOWN, IllegalArgumentException("deleteMaterial responseBody is null")) }
                }
            } else {
                Logger.d("delete response errorBody = ${response.errorBody()?.string()}")
                Logger.d("delete response message = ${response.message()}")
                // Unlike onFailure, an HTTP error status leaves the stored material untouched.
                listener?.run { onSyncError(UploadResult.UNKNOWN, IllegalArgumentException("deleteMaterial response not successful")) }
            }
        }
    }

    /**
     * Adds the form fields shared by upload and delete. transferType is sent only when it is 2,
     * content only when transferType is 2 and TranslateContent.verifyContent accepts it, and
     * source every time.
     */
    private fun addMaterialFields(requestBuilder: MultipartBody.Builder ,material: Material){
        if (material.transferType == 2){
            requestBuilder.addFormDataPart("transferType",material.transferType.toString())
        }
        if(!material.mark.isNullOrEmpty()){
            // reduce throws on an empty input, so it runs only behind the isNullOrEmpty check
            // above; elements are joined with commas, so 3 and 7 give "3,7".
            requestBuilder.addFormDataPart("mark",material.mark!!.map { i -> i.toString() }.reduce{a,b -> "$a,$b"})
        }

        if(TranslateContent.verifyContent(material.content)
                && material.transferType == 2){
            requestBuilder.addFormDataPart("content",material.content!!)
        }

        requestBuilder.addFormDataPart("source",material.source.toString())

    }


    /**
     * 上传资源到服务器。
     *
     * @param material 资源对象
     */
    fun uploadMaterial(material: Material, syncTime: Boolean, showToast: Boolean, listener: UploadListener?) {
        // Uploads one resource and its metadata. An oversize or missing file fails before any
        // request is sent; otherwise the call is enqueued and the result arrives later in
        // UploadCallback.
        try {
            // Only a size strictly above materialSizeMax is refused; a file exactly at the limit
            // goes on to upload.
            if (material.resourceSize > AppComponents.accountManager().account.info().materialSizeMax) {
                material.apply {
                    syncState = SyncStatus.FAILED_SINGLE_LIMIT.id
                    isActive = PathUtils.toFlag(ActivationResult.fromCode(2))
                    isDirty = PathUtils.toFlag(ActivationResult.fromCode(2))
                }
                Logger.d("upload update material = $material")
                // The listener hears EXCEED_SINGLE_FILE_LIMIT, with a null throwable, only when
                // the store update emits; the method returns without waiting for it.
                MaterialStore.updateMaterial(material)
                        .subscribe {
                            Logger.d("upload material exceed_single_file_limit")
                            listener?.onError(UploadResult.EXCEED_SINGLE_FILE_LIMIT, null)
                        }
                return
            }
            // A missing token becomes an empty string instead of stopping the upload.
            val authToken = AppComponents.accountManager().account.info().authToken ?: ""
            // The recomputed mime is written back to the material as well as sent in the metadata.
            material.mime = PathUtils.getMime(material.extension, material.mime)
            val metadata = JsonObject()
            metadata.addProperty("materialId", material.materialId)
            metadata.addProperty("name", material.name)
            metadata.addProperty("resourceHash", material.resourceHash)
            metadata.addProperty("resourceSize", material.resourceSize)
            metadata.addProperty("audioLength", material.audioLength)
            metadata.addProperty("mime", material.mime)
            metadata.addProperty("extension", material.extension)
            metadata.addProperty("createTime", material.createTime)
            metadata.addProperty("updateTime", material.updateTime)
            // clientUpdateTime is sent from material.updateTime here, whereas deleteMaterial sends
            // material.clientUpdateTime.
            metadata.addProperty("clientUpdateTime", material.updateTime)
            metadata.addProperty("status", Operation.CREATE.id)
            val extension = material.extension ?: ""
            // Matching ignores case, so "MOV" and "mov" give the same result.
            val isVideo = VideoType.values().any {extension.equals(it.extension,ignoreCase = true)}
            if (isVideo) {
                metadata.addProperty("videoOrigin", 1)
            }
            val data = JsonObject()
            data.add("metadata", metadata)
            Logger.d("upload metadata=$data")
            // The JSON metadata travels URL-encoded as its own argument to the API call, not as a
            // form part.
            val encodeData = URLEncoder.encode(data.toString(), "UTF-8")
            val file = File(material.localFilePath)
            Logger.d("upload file_path = ${file.path}")
            Logger.d("upload file_exists = ${file.exists()}")

            // A missing file is reported before any form part is built, and, unlike the size
            // check, leaves the stored material unchanged.
            if (!file.exists()) {
                listener?.onError(UploadResult.UNKNOWN, FileNotFoundException())
                return
            }
            val requestBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            addMaterialFields(requestBuilder,material)

            //普通资源文件
            requestBuilder.addFormDataPart("file", file.name, RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file))

            //实况图视频封面
            material.localCoverImagePath?.let {
                // A cover image is attached only when its path is set and the file exists;
                // otherwise the upload goes on without it.
                val coverImageFile = File(it)
                if (coverImageFile.exists())
                requestBuilder.addFormDataPart("videoCoverImgFile", coverImageFile.name, RequestBody.create("multipart/form-data".toMediaTypeOrNull(), coverImageFile))
            }

            val evHttpToken = requestBuilder.build()
            // The account type id is chosen per call from isBusinessUser, and UploadCallback gets
            // this same material object, which it changes in place.
            ApiClient.getApi().uploadSingleFile(authToken, (if (AppComponents.accountManager().account.info().isBusinessUser) AccountType.BUSINESS else AccountType.INDIVIDUAL).id, UserAgentInterceptor.getUserAgent(), 1, encodeData, evHttpToken).enqueue(UploadCallback(material, showToast, listener, syncTime))
        } catch (e: Exception) {
            Logger.d("upload exception = $e")
            e.printStackTrace()
            // Any exception while building or enqueuing the request is reported as UNKNOWN;
            // nothing is written to the store.
            listener?.onError(UploadResult.UNKNOWN, e)
        }
    }

    /**
     * 根据 materialId 下载对应的材料
     */
    fun downloadMaterial(material: Material, taskId:Int, callback: TaskCallback) {
        // Starts or resumes a download to the path from getMaterialFilePath. A resume offset is
        // read only when the file already exists; if it equals resourceSize the task is reported
        // complete without a request.
        try {
            val filePath = getMaterialFilePath(material)
            val file = File(filePath)
            var savedRange:Long = 0
            if(file.exists()){
                val materialId = material.materialId!!
                // Reads the byte count DownloadSubscriber saves under this material id after each
                // chunk, or 0 when none was saved.
                savedRange = AppPreferences2.getAppPreferences(Evernote.getAppContext()).getLong(materialId, 0)
                Logger.d("download savedRange = $savedRange")
                if(savedRange == material.resourceSize){
                    callback.onCompleted(taskId)
                    return
                }
            }
            // Range from the saved offset to resourceSize, e.g. 1024 saved bytes of a 4096-byte
            // resource give "bytes=1024-4096"; a fresh download starts at 0.
            val totalLength = "bytes=$savedRange-${material.resourceSize}"
            Logger.d("download totalLength = $totalLength")

            val authToken = AppComponents.accountManager().account.info().authToken ?: ""
            val data = JsonObject()
            data.addProperty("materialId", material.materialId)
            data.addProperty("materialDataType", MaterialDataType.RAW_RESOURCE.id)
            // The request and the file writing both run on the io scheduler, and the subscriber
            // adds itself to disposables when subscribed.
            ApiClient.getApi().downloadBinaryData(authToken, (if (AppComponents.accountManager().account.info().isBusinessUser) AccountType.BUSINESS else AccountType.INDIVIDUAL).id, UserAgentInterceptor.getUserAgent(),
                    totalLength, 1, data.toString())
                    .subscribeOn(IoSchedulers.io())
                    .observeOn(IoSchedulers.io())
                    .subscribe(DownloadSubscriber(material, file, savedRange, taskId, callback))
        } catch (e: Exception) {
            Logger.d("download exception = $e")
            e.printStackTrace()
            // Errors before the request starts, such as a null materialId when the file exists,
            // are reported with the same taskId.
            callback.onError(taskId, e)
        }
    }

    /**
     * Asks the server to delete a material, sending the upload's metadata shape with
     * Operation.DELETE, the shared form fields and realDeleted=true, but no file part. Nothing
     * here catches exceptions, so a throw while building the request reaches the caller; replies
     * and network failures go to DeleteCallback.
     */
    fun deleteMaterial(material: Material, listener: MaterialSyncListener?) {
        val authToken = AppComponents.accountManager().account.info().authToken ?: ""
        val metadataJson = JsonObject()
        metadataJson.addProperty("materialId", material.materialId)
        metadataJson.addProperty("name", material.name)
        metadataJson.addProperty("resourceHash", material.resourceHash)
        metadataJson.addProperty("resourceSize", material.resourceSize)
        metadataJson.addProperty("audioLength", material.audioLength)
        metadataJson.addProperty("mime", material.mime)
        metadataJson.addProperty("extension", material.extension)
        metadataJson.addProperty("createTime", material.createTime)
        metadataJson.addProperty("updateTime", material.updateTime)
        metadataJson.addProperty("clientUpdateTime", material.clientUpdateTime)
        metadataJson.addProperty("status", Operation.DELETE.id)
        val data = JsonObject()
        data.add("metadata", metadataJson)
        val encodeData = URLEncoder.encode(data.toString(), "UTF-8")

        val requestBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        addMaterialFields(requestBuilder,material)
        requestBuilder.addFormDataPart("realDeleted", true.toString())
        val evHttpToken = requestBuilder.build()

        ApiClient.getApi().uploadSingleFileV2(authToken, (if (AppComponents.accountManager().account.info().isBusinessUser) AccountType.BUSINESS else AccountType.INDIVIDUAL).id, UserAgentInterceptor.getUserAgent(), 1, encodeData, evHttpToken).enqueue(DeleteCallback(listener, material))
    }

}
