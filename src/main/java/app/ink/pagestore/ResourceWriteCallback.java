/*
 * Receives a page's regenerated resource stream and writes it to the page's .data file, recording
 * on the stored page whether the image is PNG or JPEG and whether it needs a white background.
 */
package app.ink.pagestore;

import ioutil.IoUtils;
import logging.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ResourceWriteCallback implements PageNavigator.ResourceListener {
    final PageStore store;

    ResourceWriteCallback(PageStore store) {
        this.store = store;
    }

    @Override
    public void onResourceReady(long pageId, String pageName, boolean isPng, boolean needsWhiteBg, InputStream resIn) {
        StoredPage page;
        NotebookPad pad = (NotebookPad) this.store.getPage(pageId);
        if (pad != null && (page = pad.findPage(pageName)) != null) {
            page.mimeType = isPng ? "image/png" : "image/jpeg";
            page.needsWhiteBackground = needsWhiteBg;
            File dataFile = this.store.getDataFile(pageId, pageName);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dataFile), 16384)) {
                IoUtils.copy(resIn, out, -1, new byte[2048]);
                // The stream is closed even if the copy throws; IO errors are only logged.
            } catch (IOException e) {
                Logger2.log(2, null, e, null);
            }
        }
    }
}
