/*
 * Receives the material list once a library search has finished.
 */
package app.library.search

import com.obnevio.library.bean.MaterialInfoBean

interface MaterialListener {
    fun onMaterialsLoaded(materials: ArrayList<MaterialInfoBean>)
}
