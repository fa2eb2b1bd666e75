package com.evernote.clipper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UrlClip extends ClipTask {

   /**
    * Final resolved URL after the tweet, scheme and query rewrites.
    */
   protected final String url2;
   protected final String urlHash;

   public UrlClip(BaseAccount account, String accountName, String notebookGuid, String url, ClipTask.ClipMode clipMode, String resolvedUrl) {
      super(account, accountName, notebookGuid, url, clipMode);
      boolean twitter = false;

        if (!TextUtils.isEmpty(resolvedUrl) && resolvedUrl.contains("twitter.com")) {
            twitter = true;
        }
        // for tweets, clip the first link of the tweet instead of the tweet page
        if (twitter) {
            // The tweet id is the text after the last '/'. For example, ".../status/123" gives
            // "123".
            String id = resolvedUrl.substring(resolvedUrl.lastIndexOf("/") + 1);
            String tweetContent = null;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL("https://api.twitter.com/1/statuses/oembed.json?id=" + id).openConnection();
                StringBuilder sb = new StringBuilder("");
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    // Takes the embed html from just after the start of "<p>" up to "</p>". If
                    // either tag is missing, substring throws. The outer catch logs that and
                    // tweetContent stays null.
                    JSONObject object = new JSONObject(sb.toString());
                    sb = new StringBuilder(object.getString("html"));
                    tweetContent = sb.substring(sb.indexOf("<p>"), sb.indexOf("</p>"));
                } catch (IOException e) {
                    e.printStackTrace();
                    tweetContent = null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (Exception ex) {
                ClipperLogHolder.LOG.info("Error getting tweet content", ex);
            }
            if (!(tweetContent == null || tweetContent.isEmpty())) {
                // Group 1 is the href and group 2 is the link text.
                String regex = "<a[^>]+href=\"([^\"]+)\"[^>]*>([^<]+)</a>";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(tweetContent);
                while (m.find()) {
                    String href = m.group(1);
                    String name = m.group(2);
                    ClipperLogHolder.LOG.info(href, null);
                    ClipperLogHolder.LOG.info(name, null);
                    if (!(name.startsWith("@") || name.startsWith("#"))) {
                        if (name.contains("pic.twitter.com")) {
                            resolvedUrl = name;
                        } else {
                            resolvedUrl = href;
                        }
                        break;
                    }
                }
            }
        }


        // Any URL starting with "http", including "https", is kept as is. A null or empty URL is
        // left untouched.
        if (!(TextUtils.isEmpty(resolvedUrl) || resolvedUrl.startsWith("http"))) {
            resolvedUrl = "http://" + resolvedUrl;
        }
      Context context = Evernote.getAppContext();

      try {
         // A "==" in the URL raises URISyntaxException on purpose, and the catch just below runs
         // the query rewrite.
         if(resolvedUrl != null && resolvedUrl.contains("==")) {
            throw new URISyntaxException(resolvedUrl, "==");
         }
      } catch (IllegalArgumentException | URISyntaxException e) {
         if(Settings.Secure.getInt(context.getContentResolver(), "accessibility_script_injection", 0) == 1) {
            // 63 is '?'. Everything after it is the query, split on '&'.
            int i = resolvedUrl.indexOf(63);
            if(i != -1) {
               ++i;
               String param = resolvedUrl.substring(i);
               String[] params = param.split("&");

               for(int index = 0; index != params.length; ++index) {
                  String p = params[index];
                  int j = p.indexOf(61);
                  // Only parameters with more than one '=' change. The key through the first '='
                  // is kept and the rest is URL-encoded. For example, "d=ab==" becomes
                  // "d=ab%3D%3D". Parameters with one '=' or none are left as they are.
                  if(j != p.lastIndexOf(61)) {
                     String k = p.substring(0, j + 1);
                     String v = p.substring(j + 1);

                     String newVal;
                     try {
                        newVal = URLEncoder.encode(v, "UTF-8");
                     } catch (UnsupportedEncodingException e1) {
                        throw new AssertionError("All Java implementations support UTF-8");
                     }

                     params[index] = k + newVal;
                  }
               }

               // Rejoined with '&' and reattached after the original '?'.
               param = TextUtils.join("&", params);
               resolvedUrl = resolvedUrl.substring(0, i) + param;
            }
         }
      }

      this.url2 = resolvedUrl;
      // The hash is taken from the final URL, so it matches url2.
      this.urlHash = WebClipUtils.getUrlHash(resolvedUrl);
   }

   @Override
   public String getLocalUrl() {
      return this.url2;
   }

   @Override
   @Nullable
   public String getTaskType() {
      return WebClipUtils.getUserAgent(this.url2);
   }
}
