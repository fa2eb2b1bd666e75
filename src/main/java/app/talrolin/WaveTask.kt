/*
 * Builds a list of random wave values on the io scheduler and hands it, with no uri, to the
 * listener on the Android main thread. The count passed to the constructor sets how many values
 * are produced.
 */
package app.talrolin

import com.evernote.note.composer.Attachment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.random.Random

class WaveTask(
    private val attachment: Attachment,
    private val callback: AttachmentListener,
    private val count: Int
) {

    private val maxValue = 10

    fun loadWaveData() {
        val logger = Logger2
        if (logger.isEnabled(3, null)) {
            logger.log(3, null, null, "[SCAN_PEN] - "
                + "lxm attachment loadWaveData....count = " + count)
        }
        // Errors go to RxJava's default error consumer rather than the callback, so the listener
        // is not called on failure.
        Single.create<List<Double>> { it.onSuccess(sampleWave(count)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onAttachment(null, attachment, it)
            }, Functions.ERROR_CONSUMER)
    }

    // Produces count + 1 random values between -0.5 and 0.4, rounded to one decimal place.
    fun sampleWave(count: Int): MutableList<Double> {
        val nums = mutableListOf<Double>()
        for (i in 0..count) {
            // nextInt(10) yields 0 to 9, so r ranges from 0/10-0.5 = -0.5 to 9/10-0.5 = 0.4; for
            // example, 7 gives 0.2.
            val r = Random.nextInt(maxValue) * 1.0 / maxValue - 0.5
            // Locale.US forces a dot separator, so parseDouble can read the formatted text back.
            val dx = DecimalFormat("#.0", DecimalFormatSymbols(Locale.US)).format(r)
            val x = java.lang.Double.parseDouble(dx)
            val logger = Logger2
            if (logger.isEnabled(3, null)) {
                logger.log(3, null, null, "[SCAN_PEN] - wave value = $x")
            }
            nums.add(x)
        }

        return nums
    }

}
