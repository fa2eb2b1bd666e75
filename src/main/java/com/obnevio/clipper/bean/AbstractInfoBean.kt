/*
 * Mutable holder of summary fields; @Keep stops code shrinking from removing or renaming it.
 */
package com.obnevio.clipper.bean

import androidx.annotation.Keep

@Keep
class AbstractInfoBean{
    var imageNum : Int =0
    var summary : String = ""
    var characterNumber : String = ""
    var readTime : Int = 0
    var evaluationLink  : String  = ""
}
