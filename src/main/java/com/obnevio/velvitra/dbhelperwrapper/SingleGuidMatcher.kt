/*
 * Compares the store's (note guid, space id) pairs with the caller's guid list. It returns (true,
 * spaceId) only when every input guid is found and all of them sit in one non-empty space, and
 * (false, "") otherwise.
 */
package com.obnevio.velvitra.dbhelperwrapper

import android.text.TextUtils
import io.reactivex.functions.BiFunction

internal object SingleGuidMatcher : BiFunction<Any, Any, Pair<Boolean, String>> {
    override fun apply(guidPairs: Any, guids: Any): Pair<Boolean, String> {
        val dbGuidNoteSpacePairs = guidPairs as MutableList<Pair<String, String>>
        val inputNoteGuidList = guids as MutableList<String>
        var allMatch = true
        // Keyed by space id, so its size counts the distinct spaces hit; the value is only the
        // last matching note guid.
        val spaceIdFlattenMap: MutableMap<String, String> = HashMap()
        for (inputNoteGuid in inputNoteGuidList) {
            if (dbGuidNoteSpacePairs.isEmpty()) {
                allMatch = false
                break
            }

            var matchFound = false
            // Linear scan in which the first pair with this note guid decides its space, so later
            // duplicates are ignored.
            for (dbNoteGuidPair in dbGuidNoteSpacePairs) {
                // 通过note获取到相应内容
                if (TextUtils.equals(dbNoteGuidPair.first, inputNoteGuid)) {
                    spaceIdFlattenMap[dbNoteGuidPair.second] = dbNoteGuidPair.first
                    matchFound = true // 找到 jump
                    break
                }
            }

            if (!matchFound) {
                allMatch = false
                break
            }
        }

        // 全匹配的同时,空间id 也只能又一个
        if (allMatch && spaceIdFlattenMap.size == 1
            && !TextUtils.isEmpty(spaceIdFlattenMap.keys.first())
        ) {
            // E.g. input [a, b] with pairs [(a, s1), (b, s1)] leaves {s1: b} and returns (true,
            // s1); with b in s2 the map has two keys and the result is false. An empty input also
            // ends false, because the map stays empty.
            return Pair(true, spaceIdFlattenMap.keys.first())
        }

        return Pair(false, "")
    }
}
