package com.evernote.android.multishotcamera.magic.state;

import android.os.Build;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Whether this device is fast enough for automatic document capture: a recent enough Android version, a large
 * enough heap and (where the kernel tells) a fast enough CPU. Checked once, on {@link #init()} or the first
 * question.
 */
public final class AutoCaptureCapable {

    /** Why a device is not capable. */
    public enum Reason {
        SDK_VERSION,
        HEAP_SIZE,
        CPU_FREQUENCY
    }

    private static final int MIN_SDK = Build.VERSION_CODES.LOLLIPOP;
    private static final long MIN_HEAP_BYTES = 128L * 1024 * 1024;
    private static final long MIN_CPU_KHZ = 1_400_000L;
    private static final String CPU_MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    private static volatile boolean sChecked;
    private static volatile Reason sReason;

    private AutoCaptureCapable() {
    }

    public static synchronized void init() {
        if (sChecked) {
            return;
        }
        if (Build.VERSION.SDK_INT < MIN_SDK) {
            sReason = Reason.SDK_VERSION;
        } else if (Runtime.getRuntime().maxMemory() < MIN_HEAP_BYTES) {
            sReason = Reason.HEAP_SIZE;
        } else {
            long cpuKhz = readMaxCpuFrequencyKhz();
            sReason = cpuKhz > 0 && cpuKhz < MIN_CPU_KHZ ? Reason.CPU_FREQUENCY : null;
        }
        sChecked = true;
    }

    public static boolean isCapable() {
        init();
        return sReason == null;
    }

    /** @return why the device is not capable, or null if it is */
    @Nullable
    public static Reason getReason() {
        init();
        return sReason;
    }

    /** @return the first CPU's maximum frequency in kHz, or -1 if unknown */
    private static long readMaxCpuFrequencyKhz() {
        try (BufferedReader reader = new BufferedReader(new FileReader(CPU_MAX_FREQ_FILE))) {
            String line = reader.readLine();
            return line == null ? -1 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException | SecurityException e) {
            return -1;
        }
    }
}
