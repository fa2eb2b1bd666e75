/*
 * Handles a translateMaterial reply. For code 200 or 0 with a non-null material id, it reloads the
 * stored material and saves it with translateState 1 and transferType 0, blocking on both store
 * calls.
 */
package com.obnevio.audiotranscribe.controller

import audio.transcribe.TranscribeCallback
import com.obnevio.library.bean.ApiTranslate
import com.obnevio.library.bean.Material
import library.db.MaterialStore
import io.reactivex.functions.Consumer as f_2

class TranslateResultConsumer<T>(private val material: Material, private val callback : TranscribeCallback) : f_2<T> {
    override fun accept(result: T) {
        val translate = result as ApiTranslate
        if ((translate.commonResponse.code == 200 || translate.commonResponse.code == 0) && material.materialId != null) {
            // 根据材质的 ID 查找最新的材质对象
            val queryMaterial = MaterialStore.loadMaterial(material.materialId!!).blockingFirst()
            // 将材质的 translateState 设置为 1，并将 transferType 设置为 0
            queryMaterial.get(0).translateState = 1
            queryMaterial.get(0).transferType = 0
            // 更新材质的信息
            val callResult = MaterialStore.updateMaterial(queryMaterial[0]).blockingFirst()
        }
        // Runs for every code, so codes such as 2 or 13 still reach handleTranscribeResponse.
        callback.onSuccess(translate.commonResponse)
    }
}
