/*
 * Defines the common share sequence that each target subclass fills in, plus helpers that produce
 * and store a PNG thumbnail. share() records the activity, runs the setup hooks and checks
 * availability, and only then binds the share data and performs the share. The activity field is
 * shared with subclasses, which use it to start intents or create SDK instances, so share() must
 * set it before any hook runs.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger2;
public abstract class ShareTarget {
    protected static final Logger2 log = Logger2.forClass(ShareTarget.class);

    protected Activity activity;

    public void share(Activity activity, ShareChannel shareChannel, ShareInfo shareInfo) {

        this.activity = activity;

        onPreShare();

        // initialize runs before isInstalled because a target's availability check can depend on
        // objects created here, as it does for the QQ target.
        initialize();

        // When the target is unavailable, the channel's notInstalled string is shown and neither
        // bindShareInfo nor doShare is called.
        if (!isInstalled()) {
            ToastUtils.showShortMessage(shareChannel.notInstalled);
            return;
        }
        bindShareInfo(shareInfo);
        doShare();
    }

    protected abstract void onPreShare();
    protected abstract void initialize();
    public abstract boolean isInstalled();
    protected abstract void bindShareInfo(ShareInfo shareInfo);
    public void onActivityResult(Intent data) {}
    protected abstract void doShare();

    protected byte[] createThumbnailBytes() {
        Bitmap bitmapToSend = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.ic_share_thumbnail);
        // Scale the thumbnail down to at most 32768 bytes
        if (bitmapToSend.getByteCount() > 32768){
            // Byte count grows with area, so both sides shrink by the square root of the ratio.
            // For example, a 256x256 ARGB_8888 bitmap has 262144 bytes, which gives a ratio of 8
            // and a scale of about 2.83, so the result is 90x90, or 32400 bytes. The limit applies
            // to raw pixels, not to the PNG output.
            double scale = Math.sqrt(bitmapToSend.getByteCount() * 1.0 / 32768.0);
            int newWidth = (int) (bitmapToSend.getWidth()/scale);
            int newHeight = (int) (bitmapToSend.getHeight()/scale);
            bitmapToSend = Bitmap.createScaledBitmap(bitmapToSend, newWidth, newHeight, true);
        }

        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmapToSend.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bytes = baos.toByteArray();
        } catch (Exception e) {
            log.warn("Bitmap to byte array got exception: " + e, null);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    log.warn("Close output stream got exception: " + e, null);
                }
            }
        }
        // Null if compression throws.
        return bytes;
    }

    protected File writeThumbnailFile(byte[] imageBytes) {
        File file;

        BufferedOutputStream out = null;
        try {
            file = new File(AppComponents.file().getDirectory(0), "share_thumbnail.png");

            if (!file.exists()) {
                file.createNewFile();
            }

            // The file is overwritten on every call with imageBytes, or with the default
            // thumbnail when no bytes are given.
            if (file.exists()) {
                if (imageBytes == null) {
                    imageBytes = createThumbnailBytes();
                }

                out = new BufferedOutputStream(new FileOutputStream(file));
                out.write(imageBytes);
                out.flush();
            }
        } catch (Exception e) {
            log.warn("GetLocalImageFile got exception: " + e, null);
            // Any failure yields null instead of a file, including a null default thumbnail that
            // makes the write throw.
            return null;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    log.warn("GetLocalImageFile got exception: " + e, null);
                }
            }
        }
        return file;

    }
}
