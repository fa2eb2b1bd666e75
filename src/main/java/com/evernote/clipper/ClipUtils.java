/*
 * Helpers for the clipper: hex-encodes byte arrays and renders an SVG drawable resource into a PNG
 * file in the temp directory. The PNG is described by an Illustration holding its file URI, file
 * hash, byte size and source width and height.
 */
package com.evernote.clipper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;

import logging.Logger2;
import svg.SvgBuilder;
import svg.SvgDocument;

import java.io.File;
import java.io.FileOutputStream;

public class ClipUtils {
   protected static final Logger2 LOG = new Logger2("ClipActivity", null);

   /**
    * Each byte becomes two lowercase hex digits, and negative bytes format as their unsigned
    * value. For example, {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives "".
    */
   public static String toHex(byte[] bytes) {
      StringBuilder sb = new StringBuilder();

      for(byte byt : bytes) {
         sb.append(String.format("%02x", new Object[]{Byte.valueOf(byt)}));
      }

      return sb.toString();
   }

   /**
    * Writes <drawableId>.png in the temp dir, replacing any earlier file of that name. Returns
    * null on any failure.
    */
   public static ClipUtils.Illustration createIllustration(Context context, int drawableId) {
      FileOutputStream fos = null;

      Illustration illustration;
      try {
         SvgBuilder svgBuilder = new SvgBuilder();
         svgBuilder.readFromResource(context.getResources(), drawableId);
         SvgDocument svgDoc = svgBuilder.build();
         File f = new File(AppComponents.file().getTempDir(), drawableId + ".png");
         fos = new FileOutputStream(f);
         RectF bounds = svgDoc.getLimits();
         // The bitmap's pixel size comes from dpToPx of the SVG bounds. The Illustration below
         // keeps the raw bounds truncated to int as width and height.
         int w = DisplayUtils.dpToPx(bounds.width());
         int h = DisplayUtils.dpToPx(bounds.height());
         Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         canvas.drawPicture(svgDoc.getPicture(), new Rect(0, 0, w, h));
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
         fos.flush();
         // Hashed after flush so the hash covers the whole PNG as written.
         byte[] bytes = (byte[]) FileUtils2.hashFile(f).getHash();
         return new ClipUtils.Illustration(Uri.fromFile(f), bytes, (int)f.length(), (int)bounds.width(), (int)bounds.height());
      } catch (Throwable e) {
         LOG.error("error attaching illustration to draft", e);
         illustration = null;
      } finally {
         // Errors on close are ignored, including the case where the stream was never opened.
         try {
            fos.close();
         } catch (Exception ignored) {
         }

      }

      return illustration;
   }

   /**
    * Plain result holder with public mutable fields, filled once by the constructor.
    */
   public static class Illustration {
      public byte[] bytes;
      public int height;
      public int size;
      public Uri uri;
      public int width;

      public Illustration(Uri uri, byte[] bytes, int size, int width, int height) {
         this.uri = uri;
         this.bytes = bytes;
         this.size = size;
         this.width = width;
         this.height = height;
      }
   }
}
