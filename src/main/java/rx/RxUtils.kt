/*
 * Observable extensions that drop null results of a map, share a single upstream that replays its
 * latest item, and emit a lazily computed value first.
 */
package rx

import io.reactivex.Observable

/**
 * 转换数据的时候，发现结果是null就过滤掉
 *
 * 先进行filter（同时记下转换结果），再进行map取出该结果
 */
fun <S, T> Observable<S>.mapNotNull(block: (S) -> T?): Observable<T> {
    // defer gives each subscriber its own res, which filter stores for each item and the following
    // map reads back.
    return Observable.defer<T> {
        var res: T? = null
        filter {
            block(it).also { res = it } != null
        }.map {
            res!!
        }
    }
}

fun <T : Any> Observable<T>.shareReplay(): Observable<T> {
    return replay(1).refCount()
}

/**
 * 订阅时先发出由lazyInit惰性计算出的值
 */
fun <T : Any> Observable<T>.startWithLazy(lazyInit: () -> T): Observable<T> {
    return this.startWith(Observable.fromCallable(FunctionCallable(lazyInit)))
}
