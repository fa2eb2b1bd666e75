/*
 * A stateless object that receives boolean results and does nothing with them.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object IgnoreBooleanConsumer4 : Consumer<Boolean> {
    override fun accept(aBoolean: Boolean?) {
    }

}
