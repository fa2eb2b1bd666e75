/*
 * Wraps VelviTraNoteStore queries into Observables that answer questions about notes in shared
 * spaces. It can check whether given guids share one space or touch any space, find which notebook
 * or space holds a note, and split guid collections into space and local sets. Most methods
 * reshape the store's list of (note guid, space id) pairs. All but findSingleMatchingGuid add
 * subscribeOn(io), observeOn(main thread) and onErrorReturnItem, so callers receive a default
 * value instead of an error. The private mappers at the end serve getNotebookSpaceInfo and
 * getNoteCount.
 */
package com.obnevio.velvitra.dbhelperwrapper

import android.text.TextUtils
import app.velvitra.VelviTraNoteStore
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object VelviTraRepository {

    /**
     * 是否存在和目标列表匹配的且唯一的 NoteGuid
     *
     * 1、NoteGuid 在一个空间匹配
     *
     * 2、NoteGuid 在不同空间下匹配
     *
     * 3、NoteGuid 在一个或者不同空间下匹配
     *
     * @param inputNoteGuidList 输入的GuidList
     * @return Pair(isMatchAll, spaceId)
     */
    fun findSingleMatchingGuid(inputNoteGuidList: MutableList<String>): Observable<Pair<Boolean, String>> {
        val store = VelviTraNoteStore()
        val listObservable =
            store.listNoteGuidAndSpaceIds(1)

        // Because just() emits once, the zip emits at most one result, computed by
        // SingleGuidMatcher. No schedulers or error fallback are added here, so a store error
        // reaches the subscriber.
        return listObservable.zipWith(
            Observable.just(inputNoteGuidList),
            SingleGuidMatcher
        ) ?: Observable.just(Pair(false, ""))
    }

    /**
     * 判断List<guid> 是否包含在空间内
     */
    fun checkSpaceGuids(inputNoteGuidList: MutableList<String>?, SpaceState: Int? = 1): Observable<Boolean> {
        // A null list gives a single false. Otherwise the result is true when any input guid is
        // among the first elements of the pairs for SpaceState. E.g. [a, x] against [(a, s1)]
        // gives true, an empty input gives false, and an error gives false.
        inputNoteGuidList?.let {
            val store = VelviTraNoteStore()
            val result = store.listNoteGuidAndSpaceIds(SpaceState)
                .map(PairListToFirsts)
                .map { velviTraGuids ->
                    // 输入的 List 中是否有任一 guid 位于空间内
                    return@map inputNoteGuidList.any { noteGuid ->
                        velviTraGuids.contains(noteGuid)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)

            if (result != null) {
                return result
            }

        }

        return Observable.just(false)
    }

    fun getNoteCount(noteGuid: String):Observable<Int>{
        // Emits the first element of the pair returned for this note (with arguments null and 2),
        // cast to Int; a failed query or cast yields 0.
        return VelviTraNoteStore.getRoleAndSpaceIdByNote(VelviTraNoteStore(), noteGuid, null, 2)
            .map(PairFirstToIntMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(0)
    }

    fun getSpaceTitle(noteGuid: String):Observable<String>{
        // Passes through the store's string for the note and emits an empty string on error.
        return VelviTraNoteStore().getSpaceIdByNote(noteGuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem("")
    }

    /**
     * 获取笔记所在 space & notebook info
     *
     * @return Triple
     * first, second -> 空间或笔记本信息
     * third -> 类型
     *       -1 & "","" 不在空间下
     *       0 空间
     *       1 笔记本
     *
     */
    fun getNotebookSpaceInfo(noteGuid: String): Observable<Triple<String, String, Int>> {
        // The notebook check comes first: a non-empty notebook first element yields type 1,
        // otherwise the note's space pair becomes type 0. NullInfoFallback then turns any triple
        // with an empty first element into ("", "", -1), the same value an error produces.
        return VelviTraNoteStore().getNotebookOfNote(noteGuid)
            .flatMap { notebookInfo ->
                // 先判断在不在笔记本内
                if (TextUtils.isEmpty(notebookInfo.first)) {
                    // 笔记本为空, 判断是否在空间中
                    VelviTraNoteStore().getSpaceOfNote(noteGuid)
                        // 标识 title, content 前者为 空间名称,后者为空间guid
                        .map(SpaceInfoToTriple)

                } else {
                    // 笔记本不为空
                    Observable.just(notebookInfo).map {
                        // The lambda ignores its argument and rebuilds the triple from
                        // notebookInfo.
                        Triple(notebookInfo.first, notebookInfo.second, 1)
                    }
                }
            }
            // 空间笔记本信息检测
            .flatMap(NullInfoFallback)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Triple("", "", -1))
    }

    fun partitionGuids(inputNoteGuidList: Map<Int, String>): Observable<Pair<Map<String, String>, Map<Int, String>>> {
        val store = VelviTraNoteStore()
        val listObservable =
            store.listNoteGuidAndSpaceIds(1)

        return listObservable.map { noteAndSpaceGuids ->
            val cospacelist = noteAndSpaceGuids as MutableList<Pair<String, String>>

            val pspace: MutableMap<String, String> = HashMap()
            val normalGuidsMap: MutableMap<Int, String> = HashMap()
            // For each entry, the first pair whose note guid equals the entry value decides the
            // outcome. E.g. {0: a, 1: b} with pairs [(a, s1)] gives ({a: s1}, {1: b}). Repeated
            // guids collapse into one key of the first map, and on error every entry goes to the
            // second map.
            inputNoteGuidList.entries.forEach { noteguid ->
                val pair2  = cospacelist.firstOrNull {
                    TextUtils.equals(noteguid.value,it.first)
                }

                if (pair2 != null) {
                    pspace[pair2.first] = pair2.second
                } else {
                    normalGuidsMap[noteguid.key]= noteguid.value
                }
            }

            Pair<Map<String, String>, Map<Int, String>>(pspace, normalGuidsMap)

        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Pair(emptyMap(), inputNoteGuidList))
    }

    /**
     * Splits the notes picked for deletion (note guid to notebook guid) into those that live in a
     * co-space (first: note guid to space id, trashed through the space service) and the local
     * ones (second: each note's guid under itself, the values being the notes deleted on this
     * device). Delivered on the main thread; on an error every note counts as local.
     */
    fun deleteNotes(notes: HashMap<String, String>): Observable<Pair<Map<String, String>, Map<String, String>>> {
        return VelviTraNoteStore().listNoteGuidAndSpaceIds(1)
            .map { noteAndSpaceGuids ->
                val spaceIds = HashMap<String, String>()
                // A later pair overwrites an earlier one for the same note guid, so each note
                // keeps one space id.
                for (pair in noteAndSpaceGuids) {
                    spaceIds[pair.first] = pair.second
                }
                val inSpace: MutableMap<String, String> = HashMap()
                val local: MutableMap<String, String> = HashMap()
                // Only the keys of notes matter; the notebook guid values play no part. E.g. {n1:
                // b1, n2: b2} with pairs [(n1, s1)] gives ({n1: s1}, {n2: n2}).
                for (noteGuid in notes.keys) {
                    val spaceId = spaceIds[noteGuid]
                    if (spaceId != null) {
                        inSpace[noteGuid] = spaceId
                    } else {
                        local[noteGuid] = noteGuid
                    }
                }
                Pair<Map<String, String>, Map<String, String>>(inSpace, local)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Pair(emptyMap(), notes.keys.associateWith { it }))
    }

    /**
     * Replaces a triple whose first element is empty with ("", "", -1) and passes any other triple
     * through unchanged, wrapped in a one-item Observable for flatMap.
     */
    private object NullInfoFallback : Function<Any, ObservableSource<Triple<String, String, Int>>> {
        override fun apply(triple: Any): ObservableSource<Triple<String, String, Int>>? {
            val tripleResult = triple as Triple<String, String, Int>

            val result =
                Observable.just(if (TextUtils.isEmpty(tripleResult.first)) {
                    Triple("", "", -1)
                } else tripleResult)

            return result
        }
    }

    private object PairFirstToIntMapper: Function<Any, Int> {
        override fun apply(p: Any): Int {
            val pair = p as Pair<Int,String>
            return pair.first
        }
    }

}
