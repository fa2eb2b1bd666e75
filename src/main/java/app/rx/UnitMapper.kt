/*
 * RxJava Function that discards any input and returns Unit.
 */
package app.rx

import io.reactivex.functions.Function

/**没什么功能，只是为了服务于rx运算，做简单的转换*/
object UnitMapper : Function<Any, Unit> {

    override fun apply(any: Any) {}

}
