/*
 * Reads the CPU core count and the highest per-core maximum frequency from sysfs once, on first
 * access, and caches them for the process. Cores are counted from the cpuN directories under
 * /sys/devices/system/cpu, and each core's cpuinfo_max_freq is read in kHz. If the directory can't
 * be listed, the result is two cores at defaultFrequency MHz. If no core frequency is readable,
 * defaultFrequency is used as the frequency.
 */
package com.evernote.android.hardware

import androidx.annotation.IntRange
import logging.Logger2 as AppLogger
import java.io.File
import java.util.regex.Pattern
import kotlin.math.max

object CpuManager {
    /**
     * In MHz. It is multiplied by 1000 before the shared kHz-to-MHz step.
     */
    private var defaultFrequency = 1800
    private val stats by lazy(StatsLoader)

    @IntRange(from = 1)
    fun getMaxFrequency() = stats.maxFrequency

    @IntRange(from = 1)
    fun getCoreCount() = stats.numberOfCores

    private object StatsLoader : () -> Stats {
        override fun invoke(): Stats {
            val cpuDirPattern: Pattern = Pattern.compile("cpu\\d+")
            val cpuDir: File = File("/sys/devices/system/cpu")
            val cpuDirs: Array<out File>? = cpuDir.listFiles { _, fileName -> cpuDirPattern.matcher(fileName).matches() }

            if (cpuDirs == null) {
                return Stats(2, defaultFrequency)
            } else {

                // max keeps the count at 1 or more even for an empty listing, matching the
                // IntRange on Stats.
                val coreCount = max(cpuDirs.size, 1)
                var lastException: Exception? = null
                // Each unreadable or non-numeric file maps to -1, and only the last exception is
                // kept for logging. An empty sequence yields null from max, so it becomes -1 as
                // well.
                var maxFreq = cpuDirs.asSequence().map { cpuDir ->
                    try {
                        return@map File(cpuDir, "cpufreq/cpuinfo_max_freq")
                                .readLines().firstOrNull()?.trim()?.toIntOrNull() ?: -1
                    } catch (e: Exception) {
                        lastException = e
                        return@map -1
                    }
                }.max() ?: -1

                if (maxFreq == -1) {
                    lastException?.apply {
                        AppLogger.warning(message)
                    }
                }

                if (maxFreq == -1) {
                    maxFreq = defaultFrequency * 1000
                    AppLogger.warning("Changed default frequency to ${defaultFrequency} MHz")
                }

                // cpuinfo_max_freq is in kHz
                val maxFrequencyMhz = maxFreq / 1000
                AppLogger.info("CPU cores $coreCount, max frequency $maxFreq")
                return Stats(coreCount, maxFrequencyMhz)
            }
        }
    }

    private data class Stats(
            @param:IntRange(from = 1)
            val numberOfCores: Int,
            @param:IntRange(from = 1)
            val maxFrequency: Int)

}
