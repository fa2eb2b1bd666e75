package com.obnevio.note.composer.richtext.ce.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evernote.android.ce.event.CeEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands editor events to screens that observe them by class (e.g. the mind map's toolbar, node
 * click and paywall events): it claims every event whose class some screen observes, and each
 * observer gets the events of its class on the main thread until its lifecycle owner is destroyed.
 */
object CommonEventHandler : CeEventHandler {

    private val events = PublishSubject.create<CeEvent>().toSerialized()

    /** Event classes with at least one observer so far. */
    private val observedTypes = ConcurrentHashMap.newKeySet<Class<*>>()

    override fun matches(event: CeEvent): Boolean = observedTypes.contains(event.javaClass)

    override fun handle(event: CeEvent, context: EventContext) {
        events.onNext(event)
    }

    /** The events of [type] from now on, delivered on the main thread while [owner] is not destroyed. */
    fun <T : CeEvent> observe(type: Class<T>, owner: LifecycleOwner): Observable<T> {
        observedTypes.add(type)
        return events.ofType(type)
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(destroyed(owner))
    }

    /** Emits once when [owner] is destroyed (at once when it already is). */
    private fun destroyed(owner: LifecycleOwner): Observable<Unit> = Observable.create { emitter ->
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onNext(Unit)
            emitter.onComplete()
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onNext(Unit)
                emitter.onComplete()
            }
        }
        lifecycle.addObserver(observer)
        emitter.setCancellable {
            AndroidSchedulers.mainThread().scheduleDirect { lifecycle.removeObserver(observer) }
        }
    }
}
