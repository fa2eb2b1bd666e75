/*
 * Serves collected images to other components as read-only content URIs of the form
 * image/<id>/<mode>/<rotation>, which buildUri creates and ImageUriInfo parses back through a
 * shared UriMatcher that attachInfo fills. getType, query and openFile each find the item with the
 * URI's id in the media processor's item list, then get that item's file for the URI's mode. query
 * and openFile also pass the file through rotateFile, which writes a rotated copy beside it once
 * and reuses that copy on later calls. openFile streams the file through a pipe that a task on a
 * thread pool fills. Inserts, updates and deletes are rejected.
 */
package com.evernote.android.collect

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.VisibleForTesting

import logging.Logger2
import com.evernote.android.collect.image.CollectImageMode
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.android.multishotcamera.util.MathUtil
import com.evernote.payment.CommonTypeConverters
import imaging.BytesConverter
import imaging.BitmapCompressor
import io.reactivex.plugins.RxJavaPlugins
import app.collect.CollectImage

import io.reactivex.internal.operators.observable.ObservableFromIterable

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class CollectContentProvider : ContentProvider() {
  /**
   * Gets the CollectManager. With no context attached it falls back to the existing instance, and
   * any failure there is rethrown as a plain NullPointerException that drops the original cause.
   */
  @VisibleForTesting @get:NonNull
  internal val component: CollectManager
    get() {
      val context = context
      return if (context == null) {
        try {
          CollectManager.requireInstance()
        } catch (e: Exception) {
          throw NullPointerException()
        }
      } else {
        CollectManager.getOrCreate(context)
      }
    }

  /**
   * Returns null instead of throwing when the manager or its processor cannot be obtained. Every
   * caller here asserts the result with !!, so a missing processor still ends in a
   * NullPointerException.
   */
  @Nullable
  private fun findProcessor(): MediaProcessor? {
    return try {
      component.mediaProcessor
    } catch (e: Exception) {
      null
    }
  }

  override fun attachInfo(context: Context, info: ProviderInfo) {
    super.attachInfo(context, info)
    // A manifest that exports the provider stops attachment here with a SecurityException.
    if (info.exported) throw SecurityException("Provider must not be exported")
    // baseUri is set only here, so calling buildUri before the provider is attached fails on the
    // lateinit access.
    baseUri = Uri.parse("content://" + info.authority + "/image")
    // Matches image/<digits>/<any segment>/<digits>, for example image/12/<mode>/90. Code 1 is the
    // only match that ImageUriInfo.parse accepts.
    uriMatcher.addURI(info.authority, "image/#/*/#", 1)
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
    throw UnsupportedOperationException("No deletes")
  }

  /**
   * Returns a copy of file turned by rotation degrees, named <name>_<rotation>.<ext> in the same
   * folder, so photo.jpg with 90 gives photo_90.jpg. Any multiple of 360, including 0, returns the
   * original file. An existing copy is reused without comparing it to the source.
   */
  fun rotateFile(imageId: Int, file: File, rotation: Int): File {
    if (rotation % 360 == 0) {
      Logger2.debug("redundant rotation=" + rotation + " for image" + file)
      return file
    }
    val partialFileName = file.nameWithoutExtension
    val extension = file.extension
    val outFile = File(file.parent, partialFileName + "_" + rotation + "." + extension)
    Logger2.debug("rotatedFile=$file")
    if (!outFile.exists()) {
      Logger2.debug("first time rotating file")
      Logger2.debug("rotateImage()::file=$outFile, rotation=$rotation")
      val image = component.imageList.getImageAt(imageId)
      // A cached bitmap saves decoding the file again. If no image exists for imageId or the cache
      // misses, the file is decoded.
      var bitmap: Bitmap? = if (image != null) component.bitmapCache.getCached(image) else null
      if (bitmap == null) {
        Logger2.debug("Didn't find cached bitmap for image $image")
        Logger2.debug("Decoding a new Bitmap from file " + file.absolutePath)
        // decodeFile returns null for a file it cannot decode, and the !! below then throws.
        bitmap = BitmapFactory.decodeFile(file.absolutePath)
      } else {
        Logger2.debug("Found cached bitmap for image $image")
      }
      val angle = rotation.toFloat()
      val matrix = Matrix()
      matrix.postRotate(angle)
      // The new bitmap takes the rotated bounds, so turning a 4000x3000 image by 90 gives
      // 3000x4000.
      val rotated = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
      var out: FileOutputStream? = null
      var tmpFile: File? = null
      try {
        // The image is written to a temp file in the same folder and then renamed. outFile
        // therefore only appears once it is complete, and a later exists() check never sees a
        // half-written copy.
        tmpFile = File.createTempFile(partialFileName + "_" + rotation, ".tmp", file.parentFile)
        out = FileOutputStream(tmpFile)
        // Encodes at quality 100 in the format CommonTypeConverters picks for the source file.
        val bytes = BitmapCompressor.compress(rotated, CommonTypeConverters.compressFormatFor(file), 100)
        out.write(bytes)
        out.close()
        // A failed rename is handled like a write error: the temp file is deleted and the original
        // is returned.
        if (!tmpFile.renameTo(outFile)) {
          throw IOException("could not move rotated copy into place")
        }
      } catch (e: IOException) {
        logging.Logger2.log(6, null, e, null)
        tmpFile?.delete()
        // the rotated copy could not be written, fall back to the original file
        return file
      } finally {
        try {
          // Closes the stream again when an exception skipped the close inside the try. Errors
          // from this close are ignored.
          out?.close()
        } catch (e: IOException) {
        }
      }
      return outFile
    }
    Logger2.debug("already rotated file before ignore")
    return outFile
  }

  @Nullable
  override fun getType(uri: Uri): String? {
    Logger2.debug("getType %s", uri)
    val imageInfo = ImageUriInfo.parse(uri) ?: return "image/*"
    val processor = findProcessor()!!
    // Flattens the item list into single items and blocks the calling thread until it gets the
    // first item with the URI's id, or null if there is none.
    val item = processor.observeItems().flatMapObservable { source ->
      Objects.requireNonNull(source, "source is null")
      RxJavaPlugins.onAssembly(
        ObservableFromIterable(
          source
        )
      )
    }.filter { t -> t.id == imageInfo.imageId }.blockingFirst(null)
    if (item == null) {
      throw IllegalArgumentException("Item not found")
    }
    // mode!! holds for every parsed URI, because valueOf throws rather than returning null.
    val file = processor.getItemFile(item, imageInfo.mode!!.processorItemType)
    try {
      val type = BytesConverter.decode(IoUtil.readStream(FileInputStream(file)))
        .result()
        .format()
        .mimeType
      Logger2.debug("getType found %s for %s", type, uri)
      return type
    } catch (e: IOException) {
      logging.Logger2.log(6, null, e, null)
    }
    return "image/*"
  }

  @Nullable
  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    throw UnsupportedOperationException("No inserts")
  }

  @Nullable
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
    // Only numbers calls in the log. It lives in the companion, so all provider instances share
    // it.
    val callNumber = openCallCount.incrementAndGet()
    Logger2.debug("openFile call %d %s", callNumber, uri)
    val imageUriInfo = ImageUriInfo.parse(uri) ?: throw FileNotFoundException("wrong uri $uri")
    val mediaProcessor = findProcessor()!!
    val item = mediaProcessor
      .observeItems()
      .flatMapObservable { source ->
        Objects.requireNonNull(source, "source is null")
        RxJavaPlugins.onAssembly(
          ObservableFromIterable(
            source
          )
        )
      }
      .filter { t -> t.id == imageUriInfo.imageId }
      .blockingFirst(null)
    if (item == null) {
      throw FileNotFoundException("Item not found")
    }
    // openFile itself does no rotating or copying. That work goes to the pipe executor inside this
    // writer, together with the uri and item found above.
    val itemReference = object : PipeWriter {
      override fun write(output: ParcelFileDescriptor, uri: Uri, item: Any?) {
        // The caller reads the item's file in the uri's mode, turned by the uri's rotation.
        val info = ImageUriInfo.parse(uri) ?: return
        try {
          val source = mediaProcessor.getItemFile(item as MediaProcessorItem, info.mode!!.processorItemType)
          val file = rotateFile(info.imageId, source, info.rotation)
          FileInputStream(file).use { input ->
            // The pipe's write end is closed by the task that runs this writer.
            val out = FileOutputStream(output.fileDescriptor)
            input.copyTo(out)
            out.flush()
          }
        } catch (e: IOException) {
          // An IOException is only logged, so the reader gets a short or empty stream instead of
          // an error.
          logging.Logger2.log(6, null, e, null)
        }
      }
    }
    try {
      // createPipe gives [read end, write end]. The caller gets the read end, and the task gets
      // both descriptors.
      val fds = ParcelFileDescriptor.createPipe()
      pipeExecutor.execute(OpenPipeTask(itemReference, fds, uri, item))
      return fds[0]
    } catch (e: IOException) {
      throw FileNotFoundException("failure making pipe")
    }
  }

  @Nullable
  override fun query(
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?
  ): Cursor? {
    Logger2.debug("query %s", uri)
    val imageUriInfo = ImageUriInfo.parse(uri)
    if (imageUriInfo == null) {
      throw IllegalArgumentException("wrong uri $uri")
    }
    if (projection == null || projection.size != 1 || projection[0] != MediaStore.MediaColumns.DISPLAY_NAME) {
      throw IllegalArgumentException("Only query allowed: MediaStore.MediaColumns.DISPLAY_NAME")
    }
    val mediaProcessor = findProcessor()!!
    val mediaProcessorItem = mediaProcessor
      .observeItems()
      .flatMapObservable { source ->
        Objects.requireNonNull(source, "source is null")
        RxJavaPlugins.onAssembly(
          ObservableFromIterable(
            source
          )
        )
      }
      .filter { t -> t.id == imageUriInfo.imageId }
      .blockingFirst(null)
    if (mediaProcessorItem == null) {
      throw IllegalArgumentException("Item not found")
    }
    val file = mediaProcessor.getItemFile(
      mediaProcessorItem,
      imageUriInfo.mode!!.processorItemType
    )
    val rotatedFile = rotateFile(imageUriInfo.imageId, file, imageUriInfo.rotation)

    // fall back to imageId_mode_rotation when the file name is empty
    val prettyFileName: String?
    prettyFileName = if (TextUtils.isEmpty(rotatedFile.name)) {
      "${imageUriInfo.imageId}_${imageUriInfo.mode!!.toString()}_${imageUriInfo.rotation.toString()}"
    } else {
      rotatedFile.name
    }
    val matrixCursor = MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), 1)
    matrixCursor.addRow(arrayOf(prettyFileName))
    return matrixCursor
  }

  override fun update(
    uri: Uri,
    values: ContentValues?,
    selection: String?,
    selectionArgs: Array<String>?
  ): Int {
    throw UnsupportedOperationException("No updates")
  }

  override fun onCreate(): Boolean {
    // There is nothing to set up here; the manager is looked up through component on each call.
    return true
  }

  internal interface TypeReference<T>

  /** Fills the write end of a pipe with what the uri names. */
  internal interface PipeWriter {
    fun write(output: ParcelFileDescriptor, uri: Uri, item: Any?)
  }

  internal class ImageUriInfo private constructor(
    val imageId: Int,
    val mode: CollectImageMode?,
    val rotation: Int
  ) {
    companion object {
      @Nullable
      fun parse(uri: Uri): ImageUriInfo? {
        if (uriMatcher.match(uri) != 1) {
          return null
        }
        val pathSegments = uri.pathSegments
        return ImageUriInfo(
          pathSegments[1].toInt(),
          CollectImageMode.valueOf(
            pathSegments[2]
          ),
          pathSegments[3].toInt()
        )
      }
    }

  }

  companion object {
    private lateinit var baseUri: Uri
    private val openCallCount = AtomicInteger(0)

    @JvmStatic
    fun buildUri(collectImage: CollectImage): Uri {
      return baseUri.buildUpon()
        .appendPath(collectImage.id.toString())
        .appendPath(collectImage.mode.toString())
        .appendPath(MathUtil.normalizeAngleDegree(collectImage.rotation).toString())
        .build()
    }

    /**
     * Cached thread pool running the pipe tasks of openFile
     */
    private val pipeExecutor =
      Executors.newCachedThreadPool(object : ThreadFactory {
        // Names the pool threads CollectContentProviderPool-1, -2 and so on.
        private val threadCounter = AtomicInteger()
        @NonNull
        override fun newThread(@NonNull r: Runnable): Thread {
          val thread =
            Thread(r, "CollectContentProviderPool-" + threadCounter.incrementAndGet())
          // A new Thread takes its daemon flag and priority from the thread that creates it, so
          // both are reset here to non-daemon and normal priority.
          if (thread.isDaemon()) {
            thread.setDaemon(false)
          }
          if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY)
          }
          return thread
        }
      })
    /**
     * Shared by all instances. parse returns null for every URI until attachInfo has added the
     * pattern.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
  }
}
