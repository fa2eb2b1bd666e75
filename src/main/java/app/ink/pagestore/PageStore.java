/*
 * Keeps a persistent store of notebook pads and their pages under an InkStore directory in
 * internal or external app storage. The constructor either reloads the pads from the storeMeta
 * manifest or, when given initial images, wipes the store and rebuilds a single pad with id 1 from
 * them. Page meta files live in per-pad note<id> directories and are all read and written through
 * one shared PageWriter; after a page save, the host's PageNavigator regenerates the page resource
 * and ResourceWriteCallback writes it to a .data file. Events go to the host's PageManager, and
 * events 2 and 5, flush() and getPageImages() rewrite the manifest. createPage() gives a pad an id
 * equal to its 1-based list position, and getPage() looks pads up by that position.
 */
package app.ink.pagestore;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.BlankPage;
import com.evernote.eninkcontrol.model.InkStroke;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageSnapshot;

import app.errors2.RecoverableException;
import app.drametec.PageResourceWriter;
import app.drametec.DrameTec;
import ioutil.IoUtils;
import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import functionutils.RxDefaults;
import io.reactivex.schedulers.Schedulers;
import storedata.DataArray;
import storedata.DataDictionary;
import storedata.DataObject;
import storedata.DataParser;
import storedata.DataWriter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class PageStore extends BaseStore {
    /**
     * Shared writer used for every meta file load and save in this store.
     */
    private PageWriter pageWriter = null;
    /**
     * Pads in manifest order; getPage() treats a pad's list position plus one as its id.
     */
    private List<NotebookPad> pads = new ArrayList<>();
    /**
     * Meta strokes imported from initial images, handed to the host together in one addStrokes()
     * call.
     */
    private List<InkStroke> pageMetas = new ArrayList<>();
    /**
     * Directory that getPageImages() moves page data files into; when null, the files stay in the
     * store.
     */
    private String externalDir = null;
    /**
     * True when externalDir lies outside the app's internal files directory, which makes
     * getStoreDir() root the store in external files storage. For example, a dir under
     * getFilesDir() leaves this false.
     */
    boolean externalStorage = false;
    /**
     * Grows on each use to give unique temporary names, e.g. tempMetaFile0 then tempMetaFile1, and
     * unique rename targets in clearStore().
     */
    private int tempCounter = 0;
    /**
     * Starts true and is set back to true after each savePageSnapshot() call on that path; while
     * it is true, the save is deferred until the ready check passes.
     */
    private boolean snapshotPending = true;

    /**
     * With null initialImages, reloads the manifest, and clears the store if the manifest is
     * missing, unreadable or names a page file that does not exist. Otherwise it discards all
     * stored state and imports the images into pad 1. The import throws if an image's pages cannot
     * be extracted, no meta file appears, or the rename to the page UUID fails.
     */
    public PageStore(InkControlHost control, List<PageImage> initialImages, String dir) throws Exception {
        super(control, 3);
        this.pageWriter = new PageWriter(this);
        this.externalDir = dir;
        // externalStorage must be set before any getStoreDir() call below, since it chooses the
        // root directory.
        if (dir == null) {
            this.externalStorage = false;
        }else{
            this.externalStorage = !dir.startsWith(this.control.getContext().getFilesDir().getAbsolutePath());
        }
        if (initialImages == null) {
            // Holding this store's monitor keeps the synchronized saveStore() from writing the
            // manifest while it is being read here.
            synchronized (this) {
                File manifestFile = getStoreMetaFile();
                if (manifestFile.exists()) {
                    try {
                        DataDictionary manifest;
                        // The whole manifest is parsed in one pass, with the file length given as
                        // the byte count.
                        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(manifestFile), 8192)) {
                            manifest = (DataDictionary) DataParser.parse(in, (int) manifestFile.length(), false);
                        }
                        // A manifest without a pads array loads as an empty store instead of
                        // failing.
                        DataArray padArray = (DataArray) manifest.get("pads", null);
                        if (padArray != null) {
                            Iterator itPad = padArray.iterator();
                            while (itPad.hasNext()) {
                                DataObject padEntry = (DataObject) itPad.next();
                                NotebookPad pad = new NotebookPad((DataDictionary) padEntry);
                                // Pads that the NotebookPad constructor marks invalid are dropped
                                // without notice.
                                if (!pad.isInvalid()) {
                                    Iterator itPage = pad.getStoredPages().iterator();
                                    while (itPage.hasNext()) {
                                        StoredPage pageInfo = (StoredPage) itPage.next();
                                        File pageDir = getPageDir(pad.id, true);
                                        // A single missing page file clears the whole store and
                                        // stops loading, so pads already added are discarded too.
                                        if (!com.davemorrissey.labs.subscaleview.c_2.p(pageDir, pageInfo.uuid).exists()) {
                                            // A page file is missing: the stored state is unusable
                                            clearStore();
                                            return;
                                        }
                                    }
                                    pads.add(pad);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or cast failure is reported as recoverable, and the store
                        // starts empty.
                        this.control.reportError(new RecoverableException("openStore() caught exception", false, e));
                        clearStore();
                    }
                } else {
                    clearStore();
                }
            }
        } else {
            // An import always starts from an empty store, and every imported page goes into pad
            // 1's directory.
            clearStore();
            pageMetas.clear();
            File pageDir = getPageDir(1, true);
            if (!initialImages.isEmpty()) {
                NotebookPad currentPad = null;
                // Counts the blank entries that come before the first real image. Every imported
                // page gets this count as its StoredPage index; e.g. for [blank, blank, image,
                // blank, image] both images get index 2.
                int index = 0;
                Iterator it = initialImages.iterator();
                while (it.hasNext()) {
                    PageImage pageImage = (PageImage) it.next();
                    // A null uri is a blank page. Before the first image it is only counted,
                    // because those blanks are inserted when the pad is created; after the first
                    // image it is added at once as an empty page.
                    if (pageImage.uri == null) {
                        if (currentPad == null) {
                            index++;
                        } else {
                            addEmptyPage(currentPad, -1, "");
                        }
                    } else {
                        InputStream imageStream = this.control.getContext().getContentResolver().openInputStream(pageImage.uri);
                        // Each image is extracted under a unique temporary name and renamed to its
                        // page UUID afterwards.
                        String pageName = "tempMetaFile" + (this.tempCounter++);
                        boolean extracted;
                        try {
                            extracted = DrameTec.extractPages(imageStream, pageDir, pageName);
                        } finally {
                            if (imageStream != null) {
                                imageStream.close();
                            }
                        }
                        if (!extracted) {
                            Logger2.logError("=========== setStoreWithPageResources: PUPng.expandPageResource() returned false");
                            throw new RecoverableException("setStoreWithPageDataImages: PUPng.expandPageResource() returned false", false);
                        }
                        File meta = com.davemorrissey.labs.subscaleview.c_2.p(pageDir, pageName);
                        if (!meta.exists()) {
                            Logger2.logError("=========== setStoreWithPageDataImages: !meta.exists()");
                            throw new RecoverableException("setStoreWithPageDataImages: metadata file failed to be created", false);
                        }
                        InkStroke pageMeta = this.pageWriter.load(1, pageName, meta);
                        // Two images with the same page UUID would map to one file. A duplicate
                        // therefore gets a fresh random UUID, written back into its meta file
                        // before the rename. The first image can never be a duplicate, because
                        // currentPad is still null then.
                        if (currentPad != null && currentPad.findPage(pageMeta.getUuid()) != null) {
                            UUID uuid = UUID.randomUUID();
                            pageMeta.setUuid(uuid.toString());
                            this.pageWriter.saveMeta(pageMeta, meta);
                        }
                        // If the rename fails, the temporary meta file is deleted and the import
                        // aborts.
                        if (!meta.renameTo(com.davemorrissey.labs.subscaleview.c_2.p(pageDir, pageMeta.getUuid()))) {
                            Logger2.logError("=========== setStoreWithPageDataImages: meta.renameTo() failed");
                            meta.delete();
                            throw new RecoverableException("setStoreWithPageDataImages: meta.renameTo() failed", false);
                        }
                        StoredPage page = new StoredPage(1, pageMeta, "", index);
                        page.image = pageImage;
                        // The first real image defines the pad: id 1, a random UUID, and the page
                        // size rounded to the nearest whole unit, e.g. 612.4 x 791.6 becomes 612 x
                        // 792.
                        if (currentPad == null) {
                            PointF pageSize = pageMeta.getSize();
                            currentPad = new NotebookPad();
                            currentPad.id = 1;
                            currentPad.uuid = UUID.randomUUID().toString();
                            currentPad.width = (int) (pageSize.x + 0.5f);
                            currentPad.height = (int) (pageSize.y + 0.5f);
                            pads.add(currentPad);
                            // Inserts the leading blank entries counted above, each at position 0,
                            // and stops at the first entry that has a uri.
                            Iterator affp = initialImages.iterator();
                            while (affp.hasNext()) {
                                PageImage fpage = (PageImage) affp.next();
                                if (fpage.uri != null) {
                                    break;
                                }
                                addEmptyPage(currentPad, 0, "");
                            }
                        }
                        currentPad.insertPage(-1, page, false);
                        pageMetas.add(pageMeta);
                    }
                }
                // If every entry is blank, no pad is ever created and this receives an empty list;
                // the save that event 5 triggers then finds no pads and clears the store.
                this.control.addStrokes(pageMetas);
            }
            // Event 5 also makes notifyListener() write the manifest for the imported pad.
            notifyListener(0, null, 5);
        }
    }

    @Override
    public boolean addPage3(long pageId, InkStroke inkStroke, int index, String lastUuid, boolean makeCurrent) {
        NotebookPad pad = (NotebookPad) getPage(pageId);
        if (pad == null) {
            return false;
        }
        StoredPage addPage = addPage2(pad, inkStroke, index, lastUuid);
        if (addPage == null) {
            return false;
        }
        pad.insertPage(index, addPage, makeCurrent);
        notifyListener(pad.id, addPage.uuid, 2);
        return true;
    }

    @Override
    public void clearStore() {
        this.pads.clear();
        File storeDir = getStoreDir();
        if (storeDir.exists()) {
            File dest = new File(storeDir.getAbsolutePath() + (this.tempCounter++));
            storeDir.renameTo(dest);
            IoUtils.delete(dest, true);
        }
        notifyListener(0, null, 6);
    }

    @Override
    void notifyListener(long pageId, String pageName, int event) {
        PageManager state;
        if (!(this.control == null || (state = this.control.getPageState()) == null)) {
            state.onPageEvent(pageId, event);
        }
        if (event == 2 ||
            event == 5) {
            saveStore();
        }
    }

    @Override
    public void flush() {
        saveStore();
    }

    /**
     * Serializes each pad's dictionary under "pads" into a temporary file in the store directory.
     * It then deletes the old manifest and renames the temporary file into its place, so a failed
     * write leaves the old manifest intact. Failures are reported as recoverable, not thrown.
     */
    private synchronized void saveStore() {
        // An empty store keeps no manifest; the directory is wiped, so the next load finds no
        // manifest and starts empty.
        if (this.pads.isEmpty()) {
            clearStore();
            return;
        }
        try {
            DataDictionary root = new DataDictionary();
            DataArray padArray = new DataArray();
            for (NotebookPad notebookPad : this.pads) {
                padArray.add(notebookPad.toDictionary());
            }
            root.put("pads", padArray);
            File manifestFile = getStoreMetaFile();
            File tempFile = File.createTempFile("TEMPSTORE", ".tempstore", getStoreDir());
            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(tempFile), 32768);
            // A false result from the writer becomes an exception, so it reaches the recoverable
            // report below.
            if (!DataWriter.write(root, outStream)) {
                throw new RuntimeException("Store: save store error");
            }
            outStream.close();
            manifestFile.delete();
            tempFile.renameTo(getStoreMetaFile());
        } catch (Exception e) {
            this.control.reportError(new RecoverableException("closeStore(): Exception caught", false, e));
        }
    }

    @Override
    public PageInfo createPage(String name, PUSizeF size, boolean notify) {
        NotebookPad notebookPad = new NotebookPad();
        notebookPad.id = this.pads.size() + 1;
        UUID uuid = UUID.randomUUID();
        notebookPad.uuid = uuid.toString();
        notebookPad.width = (int) (size.x + 0.5f);
        notebookPad.height = (int) (size.y + 0.5f);
        this.pads.add(notebookPad);
        if (notify) {
            notifyListener(notebookPad.id, null, 2);
        }
        return notebookPad;
    }

    @Override
    public File generateResourceFile(long padId, InkStroke pageMeta, File snapshotFile) {
        if (!snapshotFile.exists()) {
            Logger2.logError("============= generateResourceDataFileForPage(): snapsshot file for" +
                " page does not exist; snapshotFile=" + snapshotFile.getName());
            return null;
        }
        File pageDir = getPageDir(padId, true);
        File metaFile = com.davemorrissey.labs.subscaleview.c_2.p(pageDir, pageMeta.getUuid());
        if (!metaFile.exists()) {
            Logger2.logError("============= generateResourceDataFileForPage(): meta file for page" +
                " does not exist; metaFile=" + metaFile.getName());
            return null;
        }
        HashMap backgroundHashTable = new HashMap<>();
        String pageUUID = pageMeta.getUuid();
        File resourceFile = new File(pageDir, pageUUID + ".tdata");
        try {
            byte[] buf = new byte[8192];
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            // The meta file is read fully into memory, because it is passed on as a single byte
            // array.
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(metaFile), 8192)) {
                IoUtils.copy(in, baos, -1, buf);
            }
            baos.flush();
            byte[] pageData = baos.toByteArray();
            if (backgroundHashTable.size() == 0) {
                // Check if we have the HuaWei control
                if (this.control instanceof ENInkHuaWeiControl) {
                    // This host's page data is tagged with the JSON chunk type; every other host
                    // uses the data chunk type.
                    DrameTec.appendPageData(snapshotFile, pageData, pageMeta.getAttributes().encode(),
                                            resourceFile, DrameTec.PAGE_JSON_CHUNK_TYPE);
                } else {
                    DrameTec.appendPageData(snapshotFile, pageData, pageMeta.getAttributes().encode(),
                                            resourceFile, DrameTec.PAGE_DATA_CHUNK_TYPE);
                }
            } else {
                PageResourceWriter.writeBundle(snapshotFile, pageData,
                                               backgroundHashTable, resourceFile);
            }
        } catch (Exception e) {
            Logger2.logException(e, "============= generateResourceDataFileForPage(): exception while createPageResourceFile");
            this.control.reportError(new RecoverableException("generateResourceDataFileForPage(): exception while createPageResourceFile", false, e));
            return null;
        }
        // The snapshot is consumed once the resource has been written.
        snapshotFile.delete();
        if (resourceFile.exists()) {
            return resourceFile;
        }
        return null;
    }

    @Override
    public List<PageInfo> getPages() {
        return new ArrayList(this.pads);
    }

    @Override
    public List<PageImage> getPageImages(boolean onlyPublic) {
        boolean saved = false;
        if (this.pads.size() > 0) {
            NotebookPad notebookPad = this.pads.get(0);
            ArrayList pages = notebookPad.getPageEntries();
            if (pages.size() < 1) {
                return null;
            }
            ArrayList<PageImage> arrayList = new ArrayList<>();
            Iterator it = pages.iterator();
            while (it.hasNext()) {
                PageEntry entry = (PageEntry) it.next();
                if (!onlyPublic || !entry.isPrivate()) {
                    // The data file is looked up in pad 1's directory.
                    File dataFile = getDataFile(1, entry.getUuid());
                    StoredPage storedPage = (StoredPage) entry;
                    String name = null;
                    PageImage image = storedPage.image;
                    // Keeps the existing image's name so that the replacement image carries it.
                    if (!(image == null || image.name == null)) {
                        name = image.name;
                    }
                    if (dataFile.exists()) {
                        if (this.externalDir != null) {
                            File destDir = new File(this.externalDir);
                            // Goes on when the directory exists or can be made. A non-directory
                            // already at that path, or a failed mkdir, logs an error and leaves
                            // this page out of the result.
                            if (!destDir.isDirectory() && (destDir.exists() || !destDir.mkdir())) {
                                Logger2.logError("=========== getPageImages: external dir can not be created: " + this.externalDir);
                            } else {
                                try {
                                    File tempFile = File.createTempFile("UpdatedInkFile", "", new File(this.externalDir));
                                    // This is a move, not a copy: afterwards the store has no
                                    // .data file for this page, so a later call falls back to the
                                    // image recorded here.
                                    if (dataFile.renameTo(tempFile)) {
                                        ((StoredPage) entry).image = new PageImage(name, Uri.fromFile(tempFile), ((StoredPage) entry).mimeType, null);
                                        arrayList.add(((StoredPage) entry).image);
                                        saved = true;
                                    } else {
                                        Logger2.logError("=========== getPageImages: error while page file renaming: ");
                                    }
                                } catch (IOException e) {
                                    this.control.reportError(new RecoverableException("getPageDataImages caught exception", false, e));
                                }
                            }
                        } else {
                            storedPage.image = new PageImage(name, Uri.fromFile(dataFile), storedPage.mimeType, null);
                            arrayList.add(storedPage.image);
                            saved = true;
                        }
                    } else if (image != null) {
                        arrayList.add(image);
                    } else {
                        Logger2.logError("=========== getPageImages: no image for page: " + entry.getUuid());
                    }
                }
            }
            // Images were replaced, so the manifest is rewritten to record them.
            if (saved) {
                saveStore();
            }
            if (arrayList.isEmpty()) {
                return null;
            }
            return arrayList;
        }
        return null;
    }

    @Override
    public PageInfo getPage(long pageId) {
        long i = pageId - 1;
        if (i < 0 || i >= this.pads.size()) {
            return null;
        }
        return this.pads.get((int) i);
    }

    @Override
    public File getSnapshotFile(long pageId, String pageName) {
        File pageDir = getPageDir(pageId, true);
        return new File(pageDir, pageName + ".shot");
    }

    /**
     * Inserts a blank page of the pad's size at pageNumber, which is also set as the blank page's
     * page number, and reports true.
     */
    private boolean addEmptyPage(NotebookPad pad, int pageNumber, String lastUuid) {
        PUSizeF size = new PUSizeF(pad.width, pad.height);
        BlankPage stroke = new BlankPage(size);
        stroke.setPageNumber(pageNumber);
        StoredPage sPage = addPage2(pad, stroke, pageNumber, lastUuid);
        pad.insertPage(pageNumber, sPage, false);
        return true;
    }

    /**
     * Writes a fresh meta file for the stroke in the pad's directory and returns a StoredPage for
     * it, or null if no meta file exists after the write. The save is given no listener, so no
     * event or resource update follows.
     */
    private StoredPage addPage2(NotebookPad pad, InkStroke stroke, int pageNumber, String lastUuid) {
        File metaFile = com.davemorrissey.labs.subscaleview.c_2.p(getPageDir(pad.id, true), stroke.getUuid());
        // Deleting first makes the exists() check after the save reflect this write rather than an
        // older file.
        if (metaFile.exists()) {
            metaFile.delete();
        }
        // Under that control, pages are marked as carrying binary data.
        if (isHuaWeiControl()) {
            stroke.setHasBinaryData(true);
        }
        PageSnapshot snapshotView = new PageSnapshot(stroke, pad.id, null, false);
        this.pageWriter.save(snapshotView, metaFile, true, null);
        if (!metaFile.exists()) {
            Logger2.logError("============= addPage(): meta file saving failed");
            return null;
        }
        StoredPage sPage = new StoredPage(pad.id, stroke, lastUuid, pageNumber);
        return sPage;
    }

    @Override
    public InkStroke getPageMeta(long pageId, String pageName) {
        File pageDir = getPageDir(pageId, true);
        File metaFile = com.davemorrissey.labs.subscaleview.c_2.p(pageDir, pageName);
        return this.pageWriter.load(pageId, pageName, metaFile);
    }

    @Override
    public void savePageSnapshot(PageSnapshot pageInfo, boolean immediate, boolean replace) {
        System.nanoTime();
        long pageId = pageInfo.padId;
        String pageName = pageInfo.stroke.getUuid();
        PageInfo page = getPage(pageId);
        if (page != null) {
            // Copies the stroke's white-background need into the stored page so the manifest keeps
            // it; a page that is not found is skipped.
            StoredPage sPage = ((NotebookPad) page).findPage(pageName);
            if (sPage != null) {
                sPage.needsWhiteBackground = pageInfo.stroke.needsWhiteBackground();
            }
        }
        File metaFile = com.davemorrissey.labs.subscaleview.c_2.p(getPageDir(pageId, true), pageName);
        if (isHuaWeiControl()) {
            boolean pending = this.snapshotPending;
            boolean shown;
            try {
                shown = ((HuaWeiParentView)
                        ((ENInkHuaWeiControl) this.control).parentView).getEngineView().isShown();
            } catch (Exception e) {
                // Any failure reaching the engine view counts as not shown, which skips both save
                // paths.
                shown = false;
            }
            if (pending) {
                // A pending snapshot is saved asynchronously once the ready check passes
                if (shown && Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                    ReadyCheck readyCheck = ReadyCheck.INSTANCE;
                    // The check runs on an io thread and its result is observed on the main
                    // thread. Only results that pass the filter lead to saving the engine snapshot
                    // and the page.
                    RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleCreate<>(readyCheck))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .filter(IsTrueFilter.INSTANCE)
                            .subscribe(result -> saveSnapshotAndPage(this, pageId, pageName, pageInfo, metaFile, replace,
                                    (Boolean) result), RxDefaults.ERROR_CONSUMER);
                }
            } else if (shown) {
                // Included Pen Kit snapshot file & binary save file
                File snapFile = getSnapshotFile(pageId, "penkit_snapshot_file_" + pageName);
                // Writes the engine's snapshot image to a file under the page's directory.
                AnimationUpdateListener.saveSnapshot(
                        ((HuaWeiParentView)((ENInkHuaWeiControl) this.control).parentView).getEngineView(), snapFile);
                File binaryTempFilePlus = new File(getPageDir(pageId, true),"penkit_binary_save_file_" + pageName);

                HuaWeiParentView view = isHuaWeiControl()
                        ? (HuaWeiParentView) (((ENInkHuaWeiControl) this.control).parentView)
                        : null;
                if (view != null) {
                    view.getEngineView().save(binaryTempFilePlus.getPath());
                }

                // The meta save records where the engine's binary data is, so these must be set
                // before pageWriter.save().
                pageInfo.stroke.setHasBinaryData(true);
                pageInfo.stroke.setBinaryFile(binaryTempFilePlus);
                // PageSaveCallback then fires event 3, updates the resource and removes the stroke
                // from the host.
                this.pageWriter.save(pageInfo, metaFile, replace,
                        new PageSaveCallback(this, pageId, pageName, replace, pageInfo));
            }
            // Reset on every path of this branch, so the next call is deferred again unless
            // setSnapshotPending(false) is called first.
            this.snapshotPending = true;
        } else {
            // This listener does the same work as PageSaveCallback, except that the stroke stays
            // in the host.
            PageWriter.SaveListener saveListener = new PageWriter.SaveListener() {
                @Override
                public void onSaved(boolean success) {
                    notifyListener(pageId, pageName, 3);
                    updatePageResources(PageStore.this, pageId, pageName, replace);
                    // Note: no removeStroke() here!
                }
            };
            this.pageWriter.save(pageInfo, metaFile, replace, saveListener);
        }
    }

    /**
     * Main-thread continuation of a deferred save. It writes the engine's snapshot and binary file
     * as the immediate path does, then saves the page with SnapshotSaveCallback, which checks
     * again that the view is shown before finishing. It casts the control without checking; within
     * this file it is called only from the branch where isHuaWeiControl() held.
     */
    public static void saveSnapshotAndPage(PageStore store, long pageId, String pageName, PageSnapshot pageInfo, File metaFile, boolean replace, Boolean result) {
        File snapshotTempFile = store.getSnapshotFile(pageId, "penkit_snapshot_file_" + pageName);
        AnimationUpdateListener.saveSnapshot(((HuaWeiParentView) ((ENInkHuaWeiControl) store.control).parentView).getEngineView(), snapshotTempFile);
        File binaryTempFile = new File(store.getPageDir(pageId, true), "penkit_binary_save_file_" + pageName);
        HuaWeiParentView view = store.isHuaWeiControl() ? (HuaWeiParentView) ((ENInkHuaWeiControl) store.control).parentView : null;
        if (view != null) {
            view.getEngineView().save(binaryTempFile.getPath());
        }
        pageInfo.stroke.setHasBinaryData(true);
        pageInfo.stroke.setBinaryFile(binaryTempFile);
        store.pageWriter.save(pageInfo, metaFile, replace, new SnapshotSaveCallback(store, pageId, pageName, replace, pageInfo));
    }

    /**
     * Queues a task on the host's PageNavigator to regenerate a page's resource, with
     * ResourceWriteCallback writing the result to the page's .data file. Callers pass their
     * replace flag here, so a replacing save waits until the one-count latch stored on the task
     * reaches zero. If the wait is interrupted, it logs and returns; if there is no navigator, it
     * only logs.
     */
    static void updatePageResources(PageStore store, long pageId, String pageName, boolean waitForCompletion) {
        InkControlHost inkControlHost = store.control;
        PageNavigator.ResourceListener resourceListener = new ResourceWriteCallback(store);
        PageNavigator inkState = inkControlHost.getInkState();
        if (inkState != null) {
            PageNavigator.UpdateTask task = inkState.new UpdateTask(2, pageId, pageName, -1, null, resourceListener);
            if (waitForCompletion) {
                CountDownLatch latch = task.latch = new CountDownLatch(1);
                inkState.enqueue(task, false);
                try {
                    latch.await();
                    return;
                } catch (InterruptedException e) {
                    Logger2.logError("============= createThumbnailFile(): interrupted before latch down to 0");
                    return;
                }
            } else {
                inkState.enqueue(task, false);
                return;
            }
        }
        Logger2.logError("============= updatePageResContentData(): PageUpdateService is null");
    }

    /**
     * True only when the control is that host type and its parentView is a HuaWeiParentView; the
     * casts to these types elsewhere follow this check.
     */
    private boolean isHuaWeiControl() {
        return this.control != null && (this.control instanceof ENInkHuaWeiControl) && ((ENInkHuaWeiControl) this.control).parentView != null && (((ENInkHuaWeiControl) this.control).parentView instanceof HuaWeiParentView);
    }

    /**
     * The pad's note<id> directory under the store, e.g. note1 for pad 1. With create set, missing
     * directories are made.
     */
    public File getPageDir(long pageId, boolean create) {
        File pageDir = new File(getStoreDir(), "note" + pageId);
        if (create && !pageDir.isDirectory()) {
            pageDir.mkdirs();
        }
        return pageDir;
    }

    /**
     * Path of a page's rendered resource, <pageName>.data, which ResourceWriteCallback writes and
     * getPageImages() reads or moves.
     */
    File getDataFile(long pageId, String pageName) {
        return new File(getPageDir(pageId, true), pageName + ".data");
    }

    /**
     * Root of all stored state: InkStore under external or internal files storage, as
     * externalStorage selects. It is created on every call if absent, so clearStore() always finds
     * it.
     */
    File getStoreDir() {
        File filesDir = this.externalStorage ?
            this.control.getContext().getExternalFilesDir(null) :
            this.control.getContext().getFilesDir();
        File store = new File(filesDir, "InkStore");
        if (!store.isDirectory()) {
            store.mkdirs();
        }
        return store;
    }

    /**
     * The manifest listing the pads; the constructor reads it and saveStore() replaces it.
     */
    File getStoreMetaFile() {
        return new File(getStoreDir(), "storeMeta");
    }
    /**
     * Setting this to false lets the next savePageSnapshot() save at once; that call sets it back
     * to true.
     */
    public void setSnapshotPending(boolean snapshotPending) {
        this.snapshotPending = snapshotPending;
    }
}
