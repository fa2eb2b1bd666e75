/*
 * Encrypts text into a self-checking Base64 record, decrypts it again, and decrypts an older RC2
 * format. encrypt and decrypt share one layout: 4 marker bytes, a 16-byte AES salt, a 16-byte HMAC
 * salt, a 16-byte IV, the AES-CBC ciphertext, then a 32-byte HMAC-SHA256 over everything before
 * it. Each 16-byte key comes separately from the password and its own salt through deriveKey,
 * which calls native PBKDF2 code from the library loaded at class initialization. decryptRc2
 * instead keys the RC2 transform with the password's MD5 digest and checks a CRC-based prefix.
 * Every public method catches all exceptions, logs them and returns null.
 */
package com.evernote.android.encryption;

import encoding.Base642;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to do AES encryption and decryption, plus legacy RC2 decryption.
 */
public final class EvernoteEncryption {

    /**
     * @param plainText text to be encrypted
     * @param password  password utf8 will be applied
     * @return encrypted text
     */
    public static String encrypt(String plainText, String password) {
        try {
            byte[] pt = plainText.getBytes();
            byte[] aesSalt = new byte[16];
            byte[] hmacSalt = new byte[16];
            byte[] aesIV = new byte[16];
            final SecureRandom sr = new SecureRandom();
            // Fresh random salts and IV on each call make two encryptions of the same text differ;
            // all three are stored in clear in the record because decrypt needs them.
            sr.nextBytes(aesSalt);
            sr.nextBytes(hmacSalt);
            sr.nextBytes(aesIV);
            // 50000 rounds and 16 bytes give an AES-128 key; decrypt must use the same count and
            // length, or the derived keys differ and the HMAC check fails.
            byte[] aesKey = deriveKey(password, aesSalt, 50000, 16);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKeySpec, ivSpec);

            byte[] cipherText = cipher.doFinal(pt);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // Ensure ID_ENT is preserved!
            byteOutputStream.write('E');
            byteOutputStream.write('N');
            byteOutputStream.write('C');
            byteOutputStream.write('0');
            // This write order fixes the offsets decrypt reads: AES salt at 4..20, HMAC salt at
            // 20..36, IV at 36..52, ciphertext from 52.
            byteOutputStream.write(aesSalt);
            byteOutputStream.write(hmacSalt);
            byteOutputStream.write(aesIV);
            byteOutputStream.write(cipherText);

            // A separate salt makes the MAC key independent of the AES key even though both come
            // from one password.
            byte[] derivedKey = deriveKey(password, hmacSalt, 50000, 16);
            SecretKeySpec hmacKeySpec = new SecretKeySpec(derivedKey, "HmacSHA128");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(hmacKeySpec);
            // The MAC covers the marker, both salts, the IV and the ciphertext, and is appended
            // last so its 32 bytes end the record.
            byte[] hmacOverCipher = mac.doFinal(byteOutputStream.toByteArray());
            byteOutputStream.write(hmacOverCipher);

            return Base642.encodeToString(byteOutputStream.toByteArray());
        } catch (Exception ex) {
            Log.e("ENEncryption", "encryptAES() failed", ex);
            return null;
        }
    }

    /**
     * Decrypt data with AES
     *
     * @param encryptedString encrypted text
     * @param password        password UTF8 will be applied
     * @return decrypted data, or null on failure
     */
    public static String decrypt(String encryptedString, String password) {
        long start = System.currentTimeMillis();

        try {
            byte[] encrypted = encryptedString.getBytes();
            encrypted = Base642.decode(encrypted, 0, encrypted.length,
                    0);
            String idString = new String(subBytes(encrypted, 0, 4), "UTF-8");
            if (!"".equals(idString)) {
                Log.e("ENEncryption", "decryptAES::EN_ID_ENT not found"
                        + idString);
                return null;
            }

            // Offsets mirror encrypt's write order; for a 100-byte record the ciphertext is bytes
            // 52..68 and the HMAC 68..100. A record shorter than 84 bytes makes start exceed end
            // in subBytes, which throws and leads to null.
            byte[] aesSalt = subBytes(encrypted, 4, 20);
            byte[] hmacSalt = subBytes(encrypted, 20, 36);
            byte[] aesIV = subBytes(encrypted, 36, 52);
            byte[] cipherText = subBytes(encrypted, 52, encrypted.length - 32);
            byte[] hmacOverCipher = subBytes(encrypted, encrypted.length - 32,
                    encrypted.length);

            Mac mac = Mac.getInstance("HmacSHA256");
            // An empty or null password throws here; the catch below turns it into a null result.
            if (TextUtils.isEmpty(password)) {
                throw new IllegalArgumentException("Missing required argument");
            }

            byte[] derivedKey = deriveKey(password, hmacSalt, 50000, 16);
            SecretKeySpec hmacKeySpec = new SecretKeySpec(derivedKey,
                    "HmacSHA128");
            mac.init(hmacKeySpec);
            // Recomputes the MAC over every byte except the trailing 32 and compares it before any
            // decryption, so a wrong password or an altered record returns null without running
            // AES.
            byte[] defCipherAES = mac.doFinal(subBytes(encrypted, 0,
                    encrypted.length - 32));

            if (!Arrays.equals(defCipherAES, hmacOverCipher)) {
                Log.e("ENEncryption", "decryptAES()::HMAC is not equal");
                return null;
            }

            byte[] aesKey = deriveKey(password, aesSalt, 50000, 16);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKeySpec, ivSpec);

            byte[] decrypted = cipher.doFinal(cipherText);

            String de = new String(decrypted, "UTF-8");
            return de;
        } catch (Exception e) {
            Log.e("ENEncryption", "decryptAES() failed", e);
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so the elapsed milliseconds
            // are always logged.
            long time = System.currentTimeMillis() - start;
            Log.d("ENEncryption", "decryptAES() took=" + time + "");
        }
    }

    /**
     * Decrypt data with RC2
     *
     * @param encoded  encoded encrypted text
     * @param password password applied UTF8
     * @return decrypted data, or null on failure
     */
    public static String decryptRc2(String encoded, String password) {
        String ret = null;
        try {
            // The legacy RC2 key is the MD5 digest of the password.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(password.getBytes("UTF-8"));
            byte[] digest = md.digest();
            byte[] data = encoded.getBytes();
            data = Base642.decode(data, 0, data.length, 0);
            // 64 effective key bits, passed through to the RC2 key schedule.
            byte[] decrypted = Rc2Cipher.transform(data, digest, 64);
            // The decrypted bytes hold a 4-character checksum and then the text; 4 bytes or fewer
            // leave ret null.
            if (decrypted.length > 4) {
                String head = new String(decrypted, 0, 4);
                byte[] plain = new byte[decrypted.length - 4];
                System.arraycopy(decrypted, 4, plain, 0, plain.length);
                int chk = checksum(plain);
                // Inverts the CRC-32 and keeps its first 4 hex digits in upper case; toHexString
                // drops leading zeros, so ~chk of 0x00ABCDEF yields "ABCD", and fewer than 4
                // digits make substring throw, which returns null.
                String checksum = Integer.toHexString(~chk).substring(0, 4)
                        .toUpperCase();
                // On a mismatch ret stays null, so the method returns null rather than undecoded
                // bytes.
                if (checksum.equals(head)) {
                    ret = new String(plain, "UTF-8");
                    // strip trailing NUL padding
                    while (ret.length() > 0
                            && ret.charAt(ret.length() - 1) == 0) {
                        ret = ret.substring(0, ret.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ENEncryption", "decryptRC2() failed", e);
            return null;
        }
        return ret;
    }

    static {
        // If the native library can't be loaded, class initialization fails and no method here can
        // run.
        System.loadLibrary("hmac-sha256");
    }

    /**
     * Holds the 4-byte big-endian block index 1, that is {0,0,0,1}, which deriveKey appends to
     * every salt.
     */
    private static final byte[] blockIndexBytes;

    static {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(1);
        blockIndexBytes = b.array();
    }

    /**
     * Builds salt followed by block index 1, the input of the first PBKDF2 block, and passes the
     * password bytes and lengths to native code. Only one block is formed, so at most one
     * HMAC-SHA256 output of 32 bytes exists, hence the length limit; a 16-byte salt gives a
     * 20-byte saltblock.
     */
    private static byte[] deriveKey(String password, byte[] salt, int rounds,
                                    int derivedKeyLength) throws UnsupportedEncodingException {
        if (derivedKeyLength > 32) {
            throw new IllegalArgumentException(
                    "nativePBKDF2WithHmacSHA256: derived key is too long");
        }

        byte[] saltblock = new byte[salt.length + blockIndexBytes.length];
        System.arraycopy(salt, 0, saltblock, 0, salt.length);
        System.arraycopy(blockIndexBytes, 0, saltblock, salt.length,
                blockIndexBytes.length);

        byte[] pwBytes = password.getBytes("UTF-8");
        return doPBKDF2WithHmacSHA256(pwBytes, pwBytes.length, saltblock,
                saltblock.length, rounds, derivedKeyLength);
    }

    private static native byte[] doPBKDF2WithHmacSHA256(byte[] pw,
                                                        int pwLength, byte[] saltblock, int saltblockLength, int rounds,
                                                        int derivedKeyLength);

    /** CRC-32 of the data, as the legacy RC2 format stores it (its first 4 hex digits, inverted) in front of the text. */
    private static int checksum(byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }

    /**
     * Copies buffer[start..end) into a new array of end - start bytes, zero-filling any part past
     * the buffer's end; for a 40-byte buffer, start 36 and end 52 give 16 bytes, 4 copied and 12
     * zero.
     */
    private static byte[] subBytes(byte[] buffer, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        int length = buffer.length;
        if (start < 0 || start > length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int n = end - start;
        int count = Math.min(n, length - start);
        byte[] b = new byte[n];
        System.arraycopy(buffer, start, b, 0, count);
        return b;
    }

}
