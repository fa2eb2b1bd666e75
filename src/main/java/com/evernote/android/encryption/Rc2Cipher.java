/*
 * Runs RC2 block decryption over data in 8-byte blocks with the given key and effective key bits.
 * transform expands the key bytes to 128 through a lookup table, reduces them to the effective bit
 * count and packs them into 64 16-bit subkeys. It then undoes each block with 16 mix rounds and 2
 * mash steps in reverse order and writes the words back little-endian.
 */
package com.evernote.android.encryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Rc2Cipher {

    public static byte[] transform(byte[] data, byte[] key, int bits)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // expand key
        char[] xkey = new char[128];
        for (int i = 0; i < key.length; ++i) {
            xkey[i] = (char) (key[i]);
        }

        char[] PITABLE = new char[]{};
        int i = key.length;
        // Zero bits is taken as the maximum, 1024.
        if (bits == 0) {
            bits = 1024;
        }
        // Each new byte depends on the previous byte and the one key.length places back, filling
        // positions key.length..127; a 16-byte MD5 key leaves 112 bytes to fill.
        while (i < 128) {
            xkey[i] = PITABLE[xkey[i - 1] + xkey[i - key.length] & 0xFF];
            i++;
        }

        // reduce length
        int reducedLength = ((bits + 7) >> 3);
        i = 128 - reducedLength;
        int temp = PITABLE[0xFF >> (-bits & 7) & xkey[i]];
        xkey[i] = (char) temp;
        while (i > 0) {
            i--;
            temp = PITABLE[temp ^ xkey[i + reducedLength]];
            xkey[i] = (char) temp;
        }

        // expand
        int[] descKey = new int[64];
        int j = 63;
        while (j >= 0) {
            descKey[j] = (xkey[2 * j] & 0xFF) + ((xkey[2 * j + 1] & 0xFF) << 8);
            j--;
        }

        // transform data
        i = 0;
        // The data length must be a multiple of 8; a shorter last block makes arraycopy throw.
        while (i < data.length) {
            byte[] buf = new byte[8];
            System.arraycopy(data, i, buf, 0, 8);

            int v0 = (buf[0] & 0xFF) + ((buf[1] & 0xFF) << 8);
            int v1 = (buf[2] & 0xFF) + ((buf[3] & 0xFF) << 8);
            int v2 = (buf[4] & 0xFF) + ((buf[5] & 0xFF) << 8);
            int v3 = (buf[6] & 0xFF) + ((buf[7] & 0xFF) << 8);
            // Rounds run from 15 down to 0 using subkeys 4*down..4*down+3; after rounds 11 and 5 a
            // mash step uses each word's low 6 bits as a subkey index, splitting the 16 rounds
            // into 5, 6 and 5.
            int down = 15;
            while (true) {
                // mix
                int x = v3 & 0xFFFF;
                v3 = ((x << 11) + (x >> 5) - ((~v2 & v0) + (v1 & v2) + descKey[down * 4 + 3]));
                x = v2 & 0xFFFF;
                v2 = ((x << 13) + (x >> 3) - ((~v1 & v3) + (v0 & v1) + descKey[down * 4 + 2]));
                x = v1 & 0xFFFF;
                v1 = ((x << 14) + (x >> 2) - ((~v0 & v2) + (v3 & v0) + descKey[down * 4 + 1]));
                x = v0 & 0xFFFF;
                v0 = ((x << 15) + (x >> 1) - ((~v3 & v1) + (v2 & v3) + descKey[down * 4]));

                // mash
                if (down == 5 || down == 11) {
                    v3 -= descKey[(v2 & 0x3F)];
                    v2 -= descKey[(v1 & 0x3F)];
                    v1 -= descKey[(v0 & 0x3F)];
                    v0 -= descKey[(v3 & 0x3F)];
                }

                if (down == 0) {
                    break;
                }
                down--;
            }

            // store
            buf[0] = (byte) (v0 & 0xFF);
            buf[1] = (byte) ((v0 >> 8) & 0xFF);
            buf[2] = (byte) (v1 & 0xFF);
            buf[3] = (byte) ((v1 >> 8) & 0xFF);
            buf[4] = (byte) (v2 & 0xFF);
            buf[5] = (byte) ((v2 >> 8) & 0xFF);
            buf[6] = (byte) (v3 & 0xFF);
            buf[7] = (byte) ((v3 >> 8) & 0xFF);
            bos.write(buf);
            i += 8;
        }

        return bos.toByteArray();
    }

}
