/*
 * Static helpers for the signed GET to /v3/token/once. They percent-encode a single value, read an
 * HTTP response body into a string, and build and HMAC-SHA1 sign the request's base string.
 * getRequestSignature uses hmacSha1 for the signing step, and both apply the same + and *
 * replacement to encoded text.
 */
package com.evernote.sharing.qzone;

import android.util.Base64;
import android.util.Log;

import com.evernote.util.NullSafeStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QzoneOAuthUtils {
   public static String urlEncode(String value) {
      // Any input that isEmptyText accepts yields null rather than an encoded string, so callers
      // must handle a null result.
      if(NullSafeStrings.isEmptyText(value)) {
         return null;
      } else {
         String encoded;
         try {
            encoded = URLEncoder.encode(value, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
         }

         // URLEncoder produces form encoding. Replacing + with %20 and * with %2A gives
         // percent-encoding, so "a b*" becomes "a%20b%2A".
         return encoded.replace("+", "%20").replace("*", "%2A");
      }
   }

   /**
    * Reads the body one char at a time, decoding it as UTF-8, and closes the stream afterwards.
    * An IOException returns whatever was read so far, possibly an empty string.
    */
   static String readResponse(HttpURLConnection connection) {
      StringBuffer buffer = new StringBuffer();
      InputStream inputStream = null;

      try {
         inputStream = connection.getInputStream();
         InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

         int read;
         while((read = reader.read()) != -1) {
            // The reader decodes UTF-8 before returning each char, so multi-byte sequences arrive
            // whole.
            buffer.append((char)read);
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return buffer.toString();
   }

   // Builds the OAuth base string for GET /v3/token/once and signs it with HMAC-SHA1.
   static String getRequestSignature(String params) {
      StringBuilder builder = new StringBuilder();
      String baseString = null;

      try {
         // The base string is the method, the encoded path and the encoded params joined by &. For
         // params a=1 it is GET&%2Fv3%2Ftoken%2Fonce&a%3D1.
         builder.append("GET&");
         builder.append(URLEncoder.encode("/v3/token/once", "UTF-8"));
         builder.append("&");
         builder.append(URLEncoder.encode(params, "UTF-8"));
         baseString = builder.toString();
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      // This is the same + and * replacement that urlEncode applies, here run over the whole base
      // string after it is built.
      params = baseString.replace("+", "%20").replace("*", "%2A");
      Log.d("qzone", "the source string is:" + params);

      try {
         // Both checked exceptions from hmacSha1 return null, so a null result means signing
         // failed.
         params = hmacSha1(params, "<QZONE_APP_KEY>&");
         return params;
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return null;
      } catch (InvalidKeyException e) {
         e.printStackTrace();
         return null;
      }
   }

   public static String hmacSha1(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
      SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(keySpec);
      // The 20-byte HMAC is Base64 encoded with URL_SAFE, which uses - and _ in place of + and /
      // and keeps the = padding. Without NO_WRAP a trailing newline is added, and trim strips it.
      // Both the key and the data bytes use the platform default charset.
      data = android.util.Base64.encodeToString(mac.doFinal(data.getBytes()), android.util.Base64.URL_SAFE).trim();
      return data;
   }
}
