/*
 * Takes a prepared material, logs it and inserts it into MaterialStore. The insert result is
 * delivered on the Android main thread to AddMaterialConsumer, and insert errors go to
 * ErrorLogConsumer.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import logging.Logger2
import library.db.MaterialStore

internal class AddToDbConsumer<T>(private val fragment: LibraryListFragment) : io.reactivex.functions.Consumer<T> {

    override fun accept(material: T) {
        // Only a cast, which fails with ClassCastException when T is not Material.
        material as Material

        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "add to local db material = $material")
        }

        MaterialStore.insertMaterial(material)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(AddMaterialConsumer(fragment, material), ErrorLogConsumer,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }
}
