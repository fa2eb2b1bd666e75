/*
 * Posts a card image file to a configured server and turns the reply into a parsed result. upload
 * streams the file at the URI's path as the request body, sending a JPEG content type, the default
 * locale's language and the auth token as headers. On HTTP 200 it reads the whole body as UTF-8
 * text and hands it to BizCardXmlParser. Any other status yields null rather than an error, while
 * exceptions are logged and rethrown. The streams and the connection are released in the finally
 * block.
 */
package com.evernote.cardscan;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import logging.Logger2;
public class BizCardUploader {

    private String serverUrl;
    private String authToken;

    /**
     * Both values are stored as given and reused for every upload; neither is checked here.
     */
    public BizCardUploader(String serverUrl, String authToken) {
        this.serverUrl = serverUrl;
        this.authToken = authToken;
    }

    public BizCardXmlParser upload(Uri imageUri) throws Exception {
        HttpURLConnection urlConnection = null;

        FileInputStream imageInputStream = null;
        OutputStream out = null;
        StringReader reader = null;
        BufferedReader httpOut = null;
        BizCardXmlParser resultData = null;

        // Only the URI's path is used, so the image is read straight from the file system rather
        // than through a content resolver.
        String imagePath = imageUri.getPath();
        String authToken = this.authToken;
        try {
            String contentLanguage = Locale.getDefault().getLanguage();
            Logger2.info("content-language: " + contentLanguage);
            URL url = new URL(serverUrl);

            // 15 seconds
            int timeout = 15 * 1000;

            // The connection is disconnected, and the upload streams and readers are closed, in
            // the finally block.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);
            // The language code is URL-encoded before it is placed in the header value.
            urlConnection.setRequestProperty("content-language", URLEncoder.encode(contentLanguage, "UTF-8"));
            urlConnection.addRequestProperty("Content-Type", "image/jpeg");
            urlConnection.setRequestProperty("auth", authToken);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The file is opened only after connect, so a missing or unreadable file fails after
            // the connection is already open and is then closed in finally.
            urlConnection.connect();
            imageInputStream = new FileInputStream(imagePath);
            out = urlConnection.getOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the file in 4096-byte chunks until read returns -1 at end of file.
            while ((read = imageInputStream.read(buffer)) > -1) {
                out.write(buffer, 0, read);
            }

            // finish up connection
            int responseCode = urlConnection.getResponseCode();
            httpOut = null;
            String line;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                httpOut = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder response = new StringBuilder();

                // readLine drops line terminators, so a multi-line reply is joined into one string
                // without newlines before parsing.
                while ((line = httpOut.readLine()) != null) {
                    response.append(line);
                }
                String responseString = response.toString();
                Logger2.debug("response: " + responseString);
                reader = new StringReader(responseString);

                resultData = new BizCardXmlParser();
                resultData.parse(reader);
                Logger2.debug("--- CardscanResult ---\n" + resultData.toString());
            } else {
                Logger2.warn("httpResponse status: " + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(e, "error getting business card data");
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw e;
        } finally {
            // Each close is guarded separately, so a failing close neither skips the remaining
            // cleanup nor replaces an exception already in flight.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (reader != null) {
                reader.close();
            }
            if (httpOut != null) {
                try {
                    httpOut.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Null here means the server answered with a status other than 200.
        return resultData;
    }

}
