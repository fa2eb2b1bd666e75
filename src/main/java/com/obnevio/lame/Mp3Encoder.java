/*
 * Wraps a single static jump3r encoder shared by all callers: init wires the encoder's modules and
 * sets its flags, encode and flush write MP3 bytes into caller buffers, and close releases the
 * session. Every method is synchronized on the class, so calls from different threads run one at a
 * time. encode before init returns -1, and flush before init returns 0.
 */
package com.obnevio.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * One MP3 (LAME) encoding session at a time: init, encode 16-bit PCM, flush the last frames, close.
 * The encoding is done by jump3r, the Java port of LAME.
 */
public final class Mp3Encoder {
    /**
     * Non-null only between init and close; both are replaced together.
     */
    private static Lame lame;
    private static LameGlobalFlags flags;

    private Mp3Encoder() {
    }

    /** Starts a session; outBitrate in kbit/s, quality 0 (best) to 9 (fastest). */
    public static synchronized void init(int inSampleRate, int channelCount, int outSampleRate, int outBitrate, int quality) {
        // Any earlier session is closed first, so init also restarts.
        close();
        Lame l = new Lame();
        GainAnalysis gain = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // Each part gets references to the others it calls; this wiring is done before lame_init.
        l.setModules(gain, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(gain, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(l);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, l.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(l, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        LameGlobalFlags f = l.lame_init();
        f.num_channels = channelCount;
        f.in_samplerate = inSampleRate;
        f.out_samplerate = outSampleRate;
        // One channel encodes as mono; any other count as joint stereo.
        f.mode = channelCount == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        f.brate = outBitrate;
        f.quality = quality;
        id3.id3tag_init(f);
        // The ID3 tag is initialised but not written automatically into the output.
        f.write_id3tag_automatic = false;
        // Derives the encoder's internal settings from the flags, so it runs after every flag is
        // set and before the session is published.
        l.lame_init_params(f);
        lame = l;
        flags = f;
    }

    /** Encodes samples of each channel; returns the MP3 bytes written to out, negative on error. */
    public static synchronized int encode(short[] left, short[] right, int samples, byte[] out) {
        if (lame == null) {
            return -1;
        }
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            // Shifting by 16 puts each 16-bit sample in the high half of an int, e.g. 1 becomes
            // 65536 and -32768 becomes -2147483648; both arrays need at least samples entries,
            // right included for mono.
            l[i] = left[i] << 16;
            r[i] = right[i] << 16;
        }
        // Output is limited to out.length bytes from offset 0.
        return lame.lame_encode_buffer_int(flags, l, r, samples, out, 0, out.length);
    }

    /** Writes the last frames to out; returns their length. */
    public static synchronized int flush(byte[] out) {
        return lame == null ? 0 : lame.lame_encode_flush(flags, out, 0, out.length);
    }

    public static synchronized void close() {
        if (lame != null) {
            lame.lame_close(flags);
            lame = null;
            flags = null;
        }
    }
}
