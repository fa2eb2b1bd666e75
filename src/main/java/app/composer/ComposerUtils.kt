/*
 * Gathers unrelated static helpers used around the rich-text composer: 3DES byte encryption,
 * sending commands over the editor bridge, account and screen checks, lenient %s formatting, and
 * resuming a coroutine from a dispatched task's state. The static helpers keep no state between
 * calls, and the account checks query the account manager again on every use. Instances only
 * forward values into the itextpdf objects they receive and ignore every Observer event. The
 * file-wide suppression lets dispatchResume reach internal kotlinx.coroutines members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.composer

import android.content.Context
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.payment.CommonTypeConverters
import com.evernote.util.AppComponents
import com.evernote.util.DisplayUtil
import com.google.android.gms.internal.measurement.g9_2
import com.itextpdf.text.pdf.h1_2
import com.itextpdf.text.pdf.q0_2
import com.itextpdf.text.pdf.t1_2
import com.itextpdf.text.pdf.w1_2
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.updateUndispatchedCompletion
import io.reactivex.Observer as ObserverCompat
import app.broadcast.isLandscape
import selection.Selector
import selectors.AlternativeSelector
import selectors.DefaultSelector

open class ComposerUtils : ObserverCompat<Any?> {

    constructor()

    constructor(context: Context) {
        HashMap<Any, Any>()
        g9_2(context)
        HashMap<Any, Any>()
    }

    constructor(value: Long)

    /**
     * A separate d_2 is built from pxValue for each call, so h0 and j0 always get the same value.
     */
    open fun setPadding(margin: q0_2, pxValue: Int) {
        margin.h0(com.itextpdf.text.d_2(pxValue))
        margin.j0(com.itextpdf.text.d_2(pxValue))
    }

    /**
     * extra goes to t0 unchanged, while o0 and s0 always get the constant 1.
     */
    open fun applyScale(scale: q0_2, extra: Float) {
        scale.t0(extra)
        scale.o0(1)
        scale.s0(1)
    }

    /**
     * Both entries, under t1_2.W and t1_2.V, get a w1_2 built from ratio widened to Double, so
     * they always hold the same number before the map goes to l0.
     */
    open fun setPageBox(size: q0_2, ratio: Float) {
        val boxSize = h1_2()
        val width = w1_2(ratio.toDouble())
        boxSize.C(t1_2.W, width)
        boxSize.C(t1_2.V, w1_2(ratio.toDouble()))
        size.l0(boxSize)
    }

    /**
     * All four Observer callbacks are empty, so an instance used as an observer consumes a stream
     * without reacting to it.
     */
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: Any) {}
    override fun onError(e: Throwable) {}
    override fun onComplete() {}

    companion object {
        @JvmField
        var tag: String? = null

        @JvmField
        var initialized: Boolean = false

        /**
         * Encrypts with DESede in CBC mode with PKCS5 padding, using the key string's bytes in the
         * default charset and a fixed IV from a fresh eight-byte array, which decrypt3Des repeats.
         * Output is rounded up to whole 8-byte blocks: 5 input bytes give 8, and 16 give 24. A
         * null key or input, or any key or cipher exception, is logged at WARNING and yields null.
         */
        @JvmStatic
        fun encrypt3Des(key: String?, input: ByteArray?): ByteArray? {
            var cipherText: ByteArray? = null
            try {
                val deskey = javax.crypto.spec.SecretKeySpec(
                    key!!.toByteArray(), "DESede"
                )

                val iv = javax.crypto.spec.IvParameterSpec(ByteArray(8))
                val cipher = javax.crypto.Cipher.getInstance(
                    "DESede/CBC/PKCS5Padding"
                )
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, deskey, iv)
                cipherText = cipher.doFinal(input)
            }
            catch (e: Exception) {
                Logger.getLogger(ComposerUtils::class.java.name).log(
                    Level.WARNING, "encrypt3Des failed", e
                )
            }
            return cipherText
        }

        /**
         * Reverses encrypt3Des only with the same key string; a wrong key, or input whose length
         * is not a multiple of 8, makes doFinal throw, which is logged and returns null.
         */
        @JvmStatic
        fun decrypt3Des(key: String?, input: ByteArray?): ByteArray? {
            var plainText: ByteArray? = null
            try {
                val deskey = javax.crypto.spec.SecretKeySpec(
                    key!!.toByteArray(), "DESede"
                )

                val iv = javax.crypto.spec.IvParameterSpec(ByteArray(8))
                val cipher = javax.crypto.Cipher.getInstance(
                    "DESede/CBC/PKCS5Padding"
                )
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, deskey, iv)
                plainText = cipher.doFinal(input)
            }
            catch (e: Exception) {
                Logger.getLogger(ComposerUtils::class.java.name).log(
                    Level.WARNING, "decrypt3Des failed", e
                )
            }
            return plainText
        }

        /**
         * When ceBridge or its editorBridge is null, nothing is sent and null is returned, so a
         * non-null result means the command was handed to the bridge.
         */
        @JvmStatic
        fun createCommand(
            ceBridge: RichTextComposerCe?,
            cmd: CeJavascriptCommand.CeCommand,
            param: String?
        ): CeJavascriptCommand.CommandBuilder? {
            var builder: CeJavascriptCommand.CommandBuilder? = null
            if (ceBridge != null) {
                val bridge = ceBridge.editorBridge
                if (bridge != null) {
                    builder = CeJavascriptCommand.CommandBuilder(cmd)
                    if (param != null) {
                        builder.setRawString(param)
                    }
                    bridge.sendCommand(builder, true, null)
                }
            }
            return builder
        }

        /**
         * Returns 1 when the active or default account is premium or business, and 2 when it is
         * not but another account is. Otherwise it returns 3 for an active account in the China
         * region and 4 for any other. The loop keeps scanning after a match, which leaves the
         * result unchanged.
         */
        @JvmStatic
        fun getAccountStatus(): Int {
            val account = AppComponents
                .accountManager()
                .activeAccountOrDefault
            if (account.isPremiumOrBusiness) {
                return 1
            }

            var hasPremium = false
            for (acc in AppComponents.accountManager().getAllAccounts()) {
                if (acc.isPremiumOrBusiness) {
                    hasPremium = true
                }
            }

            if (hasPremium) return 2

            val info = AppComponents.accountManager()
                .activeAccountOrDefault.info
            return if (!info.isChinaRegion) 4 else 3
        }

        @JvmStatic
        val isPremiumAccount: Boolean
            get() = getAccountStatus() == 3

        /**
         * The shorter side in pixels, so a 1080×2340 screen gives 1080 in either orientation.
         */
        @JvmStatic
        fun getSmallerScreenSize(context: Context): Int {
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            return if (width < height) width else height
        }

        /**
         * Needs both a tablet or large screen and landscape orientation at call time.
         */
        @JvmStatic
        fun isCeSupported(context: Context): Boolean {
            return isLargeScreen() && context.isLandscape()
        }

        @JvmStatic
        fun isLargeScreen(): Boolean {
            return DisplayUtil.isTablet() || DisplayUtil.isLargeScreen()
        }

        @JvmStatic
        fun isValidMode(mode: Int): Boolean {
            return mode == 1 || mode == 2
        }

        /**
         * True only for statuses 2 and 3: 4 returns early and 1 fails the second check.
         */
        @JvmStatic
        val canUseEditor: Boolean
            get() {
                if (getAccountStatus() == 4) {
                    return false
                }
                return getAccountStatus() != 1
            }

        /**
         * AlternativeSelector only when sdkVersion is at least minLevel and mode is 2; any other
         * case gets DefaultSelector.
         */
        @JvmStatic
        fun createSelector(sdkVersion: Int): Selector {
            return if (sdkVersion < CommonTypeConverters.minLevel || CommonTypeConverters.mode != 2) DefaultSelector() else AlternativeSelector()
        }

        /**
         * Each %s takes the next argument, and leftover arguments go in brackets, so "a %s b" with
         * 1 and 2 gives "a 1 b [2]". Missing arguments leave %s literal, so "%s %s" with only 1
         * gives "1 %s". A null template becomes the text null.
         */
        @JvmStatic
        fun formatMessage(template: String?, vararg args: Any?): String {
            val template = template.toString()
            // the caller's array receives the formatted arguments
            @Suppress("UNCHECKED_CAST")
            val args = args as Array<Any?>
            // All arguments are turned into text first, so a throwing toString is handled here
            // once and never during substitution.
            for (i in args.indices) {
                val arg = args[i]
                var sarg: String
                try {
                    sarg = "$arg"
                }
                catch (e: Exception) {
                    // Reached only when toString threw, so arg is non-null; the identity hash
                    // avoids calling the failing object's own hashCode.
                    val classname = arg!!.javaClass.name
                    val hashCode = Integer.toHexString(System.identityHashCode(arg))
                    sarg = "$classname@$hashCode"
                    Logger.getLogger("com.google.common.base.Strings").log(
                        Level.WARNING,
                        "Exception during lenientFormat for $sarg", e
                    )
                    // The result gets a form such as <java.lang.Object@1b6d3586 threw
                    // java.lang.IllegalStateException>.
                    sarg = "<$sarg threw ${e.javaClass.name}>"
                }
                args[i] = sarg
            }

            val builder = StringBuilder(template.length + 16 * args.size)
            var templateStart = 0
            var i = 0
            while (i < args.size) {
                // Each search starts just past the previous placeholder, and the loop also ends
                // when the arguments run out.
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(args[i])
                templateStart = placeholderStart + 2
                i++
            }
            builder.append(template, templateStart, template.length)

            if (i < args.size) {
                builder.append(" [")
                builder.append(args[i])
                i++
                while (i < args.size) {
                    builder.append(", ").append(args[i])
                    i++
                }
                builder.append(']')
            }

            return builder.toString()
        }

        /**
         * The taken state is read once, and it becomes a failed Result when getExceptionalResult
         * finds an exception, otherwise a successful one. With useMode, localContinuation must be
         * a DispatchedContinuation or the cast throws; its inner continuation is resumed with its
         * context's thread elements installed. Without useMode, localContinuation is resumed
         * directly.
         */
        @JvmStatic
        internal fun dispatchResume(
            delegate: DispatchedTask<Any?>,
            localContinuation: Continuation<Any?>,
            useMode: Boolean
        ) {
            val takenState = delegate.takeState()
            val exception = delegate.getExceptionalResult(takenState)
            val successResult = if (exception != null)
                Result.failure(exception)
            else
                Result.success(delegate.getSuccessfulResult<Any?>(takenState))

            if (useMode) {
                val dispatched = localContinuation as DispatchedContinuation<Any?>
                val continuation = dispatched.continuation
                val countOrElement = dispatched.countOrElement
                val context = continuation.context
                val oldValue = updateThreadContext(context, countOrElement)
                var undispatchedResult: UndispatchedCoroutine<*>? = null
                // NO_THREAD_ELEMENTS means nothing was installed, so an undispatched completion is
                // looked up only otherwise, and that lookup may still return null.
                val isUndispatched = oldValue !== NO_THREAD_ELEMENTS
                if (isUndispatched) {
                    undispatchedResult = continuation.updateUndispatchedCompletion(context, oldValue)
                }

                try {
                    dispatched.continuation.resumeWith(successResult)
                } finally {
                    // This runs even if resumeWith throws; a found undispatched coroutine decides
                    // through clearThreadContext whether the old context is restored here.
                    if (undispatchedResult === null || undispatchedResult.clearThreadContext()) {
                        restoreThreadContext(context, oldValue)
                    }
                }
            } else {
                localContinuation.resumeWith(successResult)
            }
        }
    }
}
