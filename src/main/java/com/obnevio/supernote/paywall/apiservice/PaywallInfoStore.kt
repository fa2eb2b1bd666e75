/*
 * Stores paywall info for the current account as a Gson JSON file under the export directory,
 * named from the user id. Both server calls run on the RxJava io scheduler and pass each emitted
 * PaywallInfo to saveInfo, which writes the file and then stamps the account's paywall update
 * time. refreshIfStale reads that stamp to skip fetches made within 24 hours. loadInfo reads the
 * file first, then a bundled asset, and returns null if neither parses. The path is fixed once in
 * the initializer, so it uses the account present at first access.
 */
package com.obnevio.supernote.paywall.apiservice

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.supernote.paywall.model.PaywallInfo
import app.network.ApiClient
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object PaywallInfoStore {
	private const val DIRECTORY = "/sn_config_"
	private val configPath: String

	init {
		val exportFolderPath = AppComponents.file().exportDir
		val id = AppComponents.accountManager().account.userId
		configPath = "$exportFolderPath$DIRECTORY$id"
	}

	/**
	 * Both properties return this same object, made static for Java callers.
	 */
	@JvmStatic
	val default: PaywallInfoStore
		get() = instance

	@JvmStatic
	val instance: PaywallInfoStore
		get() = this

	private fun saveInfo(info: PaywallInfo) {
		val targetFile = File(configPath)
		if (!targetFile.exists()) {
			targetFile.createNewFile()
		}
		// The update time is stamped only when the write succeeds, so after a failed write the
		// next check still treats the data as stale.
		Result.runCatching {
			val stream = FileOutputStream(targetFile)
			val writer = OutputStreamWriter(stream)
			val bufferedWriter = BufferedWriter(writer)
			bufferedWriter.use {
				it.write(Gson().toJson(info))
				it.flush()
			}
		}.onSuccess {
			val manager = AppComponents.accountManager()
			val account = manager.account
			val cacheMillis = account.accountPrefs.PAYWALL_INFO_UPDATE_TIME
			cacheMillis.set(System.currentTimeMillis())
		}
	}

	/**
	 * Lines are joined without separators before Gson parses them, and any read or parse error
	 * gives null.
	 */
	private fun parseInfo(stream: InputStream): PaywallInfo? {
		val parsed = runCatching {
			val data = StringBuilder()
			val reader = InputStreamReader(stream)
			val bufferedReader = BufferedReader(reader)
			bufferedReader.forEachLine {
				data.append(it)
			}
			Gson().fromJson(data.toString(), PaywallInfo::class.java)
		}
		return parsed.getOrNull()
	}

	fun loadInfo(): PaywallInfo? {
		var info: PaywallInfo? = null
		val sourceFile = File(configPath)
		if (sourceFile.exists()) {
			info = parseInfo(FileInputStream(sourceFile))
		}
		// Reached when the file is missing or does not parse; an error opening the asset also
		// leaves null.
		if (info == null) {
			runCatching {
				val context = Evernote.getEvernoteApplicationContext()
				val resources = context.resources
				val assets = resources.assets
				val sourceStream = assets.open("sn_config.json")
				parseInfo(sourceStream)
			}.getOrNull().also {
				info = it
			}
		}
		return info
	}

	fun refreshFromServer(callback: () -> Unit) {
		val account = AppComponents.accountManager().account
		val service = ApiClient.getInstance().getRetrofit()!!.create(PaywallService::class.java)
		val token = account.authToken
		// doFinally runs the callback once the stream completes or errors, so it fires whether or
		// not saveInfo ran.
		service.updateUserFreeTrial(token).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.doFinally(CallbackRunnable(callback))
				.subscribe({
					saveInfo(it)
				}, {
					// unused
				}, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
	}

	fun refreshIfStale() {
		val anyTrialAccount = AppComponents.accountManager().account
		if (!anyTrialAccount.isLoggedIn) {
			return
		}
		val forceUpdate = AppPreferences.TestPreferences.FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO
		// Refresh at most once a day unless forced
		if (forceUpdate.get() || System.currentTimeMillis() - AppComponents.accountManager().account.accountPrefs.PAYWALL_INFO_UPDATE_TIME.value() > 24*3600*1000) {
			Result.runCatching {
				val anyTrialAccount = AppComponents.accountManager().account
				val service = ApiClient.getInstance().getRetrofit()!!.create(PaywallService::class.java)
				val token = anyTrialAccount.authToken
				service.fetchFreeTrialInfo(token).subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.subscribe({
							saveInfo(it)
						}, {
							// unused
						}, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
			}
		}

	}
}
