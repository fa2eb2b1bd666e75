/*
 * Tracks which search response each note came from and reports searches to the note store.
 * saveContextBytes maps every note GUID in a response to that response's context bytes and stores
 * the whole map, Java-serialized and Base64-encoded, in one app preference; loadContextMap
 * reverses that. sendSearchLog builds a LogRequest from SearchParams, sends it through the
 * session's note store client, and logs the record only when debug logging is on.
 */
package com.evernote.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.evernote.AppPreferences;
import com.evernote.client.BaseSession;
import logging.Logger2;
import model.LogRequest;
import app.auth.Note;
import app.thrift.messages.NoteFilter;
import app.thrift.messages.NoteListResponse;
import notestore.NoteStoreClient;
import model.SearchRecord;
import model.SearchScope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维护搜索上下文关联的helper
 */
public final class SearchLogHelper {

    protected static final Logger2 logger = new Logger2(SearchLogHelper.class.getSimpleName(), null);

    private SearchLogHelper() {
    }

    /**
     * 搜索参数封装数据类：包括搜索结果中的note上下文
     */
    public static class SearchParams {
        // 是否从BiZ搜索
        public boolean business;
        public long searchTime;
        // 指示此次搜索结果数量
        public Integer noteCount;
        // 搜索过滤器
        public NoteFilter noteFilter;
        // 搜索上下文字节
        public byte[] searchContextBytes;
    }

    /**
     * 构建搜素表单需要的封装数据
     *
     * @param params：封装的搜索参数
     */
    private static LogRequest buildSearchRecord(@NonNull final SearchParams params) {
        final LogRequest request = new LogRequest();

        // The user query is always left null in the record.
        final SearchRecord record = new SearchRecord();
        // 记录搜索词
        record.setUserQuery(null);

        // 记录搜索过滤条件
        record.setNoteFilter(params.noteFilter);

        // 记录搜索空间
        record.setSearchScope(params.business ? SearchScope.BUSINESS : SearchScope.PERSONAL);

        // 记录搜索时间
        record.setSearchTime(params.searchTime);

        // 记录搜索结果数量
        if (params.noteCount != null) {
            record.setNoteCount(params.noteCount);
        }

        // When context bytes are present, a fresh filter holding only those bytes replaces the
        // params.noteFilter set above, so the sent record carries no other filter fields.
        if (params.searchContextBytes != null) {
            NoteFilter nf = new NoteFilter();
            nf.setSearchContextBytes(params.searchContextBytes);
            record.setNoteFilter(nf);
        }

        request.setSearchRecord(record);
        return request;
    }

    /**
     * 持久化的搜索上下文索引<note, byteCodes>映射
     */
    @NonNull
    @VisibleForTesting
    static Map<String, byte[]> loadContextMap() {
        String contextBytesMapStr = AppPreferences.searchContextBytesInfo.get();
        Map<String, byte[]> result = null;
        try {
            if (null != contextBytesMapStr) {
                byte[] base64Bytes = Base64.decode(contextBytesMapStr, Base64.NO_WRAP);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                // Unchecked cast: the stored object is taken to be the map written by
                // saveContextBytes.
                result = (Map<String, byte[]>) objectInputStream.readObject();
            }
        } catch (Exception e) {
            logger.error("Error while getting map of search context bytes from preferences::error", e);
        }

        // A missing preference or any decode or deserialization failure yields an empty mutable
        // map, never null, so callers can put into it directly.
        return result != null ? result : new HashMap<String, byte[]>();
    }

    private static void logSearchRecord(@NonNull final LogRequest request) {
        final SearchRecord record = request.getSearchRecord();
        StringBuilder logStr = new StringBuilder("*** Sent search log info: ");

        logStr.append("query = ").append(record.getUserQuery());
        logStr.append("; search scope = ").append(record.getSearchScope());
        logStr.append("; noteCount = ").append(record.getNoteCount());
        logStr.append("; record.searchTime = ").append(record.getSearchTime());
        // Rank is printed only alongside a selected note GUID.
        if (record.getSelectedNoteGUID() != null) {
            logStr.append("; selected note guid = ").append(record.getSelectedNoteGUID());
            logStr.append("; note rank = ").append(record.getNoteRank());
        }

        NoteFilter noteFilter = record.getNoteFilter();
        if (noteFilter != null) {
            logStr.append("; Filter: words = ").append(noteFilter.getWords());
            logStr.append("; order = ").append(noteFilter.getOrder());
            logStr.append("; timezone = ").append(noteFilter.getTimeZone());
            logStr.append("; notebook guid =").append(noteFilter.getNotebookGuid());
            if (noteFilter.getSearchContextBytes() != null) {
                logStr.append("; searchContextBytes = ").append(Arrays.toString(noteFilter.getSearchContextBytes()));
            }
        }

        logger.info(logStr.toString(), null);
    }

    /**
     * 更新并且持久化上下文索引
     *
     * @param response 包含上下文信息的响应
     */
    public static synchronized void saveContextBytes(@Nullable NoteListResponse response) {
        // A response without context bytes leaves the stored map untouched.
        if (response == null || response.getSearchContextBytes() == null) {
            return;
        }

        // Load, modify and store all happen inside this synchronized method, so two concurrent
        // calls cannot overwrite each other's updates.
        Map<String, byte[]> contextBytesMap = loadContextMap();

        final byte[] responseContextBytes = response.getSearchContextBytes();

        // 对所有note进行索引
        List<Note> notes = response.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                if (!NullSafeStrings.isEmptyText(note.getGuid())) {
                    // Every note in one response shares the same byte array. A GUID seen before is
                    // overwritten, entries for notes outside this response are kept so the map
                    // only grows, and GUIDs for which isEmptyText holds are skipped.
                    contextBytesMap.put(note.getGuid(), responseContextBytes);
                }
            }
        }

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The whole map is rewritten each time; if serialization fails, the previous
            // preference value stays.
            objectOutputStream.writeObject(contextBytesMap);
            String contextBytesMapStr =
                    Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            AppPreferences.searchContextBytesInfo.set(contextBytesMapStr);
        } catch (Exception e) {
            logger.error("Error while saving map of search context bytes to preferences::error", e);
        }
    }

    /**
     * 执行搜索打点
     *
     * @param session：当前会话
     * @param params：搜索参数封装数据
     */
    @WorkerThread
    public static void sendSearchLog(@NonNull BaseSession session, @NonNull SearchParams params) {
        try {
            // Any failure, from getting the connection to the send itself, is logged and
            // swallowed, so callers get no signal.
            NoteStoreClient noteStore = session.getSyncConnection().getClient();

            LogRequest request = buildSearchRecord(params);
            noteStore.sendLogRequest(session.getAuthenticationToken(), request);

            // The debug log is written only after a successful send.
            if (AppComponents.features().isDebugLoggingEnabled()) {
                logSearchRecord(request);
            }
        } catch (Exception exp) {
            logger.error("Error while sending search log request::error", exp);
        }
    }
}
