package license;

import android.util.Base64;

/** Decodes the Base64 signature text of a license file. */
final class SignatureDecoder {

    private SignatureDecoder() {
    }

    static byte[] decode(String signature) {
        return Base64.decode(signature, Base64.DEFAULT);
    }
}
