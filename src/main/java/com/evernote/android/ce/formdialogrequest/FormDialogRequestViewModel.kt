/*
 * Turns text-change and submit events into FormDialogRequestState snapshots. Each text input gets
 * its own debounced stream seeded with its initial value. These streams are combined into an
 * id-to-Element map, which is then combined with a submit flag to build the response. A scan keeps
 * the first closing state once one appears.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormDialogElementTextInput
import com.evernote.android.ce.binding.FormSubmitResult
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

class FormDialogRequestViewModel(private val request: FormDialogRequest) : ObservableViewModel<FormDialogRequestState, FormDialogEvent>() {

    private object ToTrueMapper : Function<FormDialogEvent.Empty, Boolean> {
        override fun apply(element: FormDialogEvent.Empty): Boolean {
            return true
        }
    }

    /**
     * The cast holds because the stream is already narrowed to TextChanged by ofType.
     */
    private class IdMatchPredicate(val view: FormDialogElementTextInput) : Predicate<Any> {
        override fun test(t: Any): Boolean {
            val input = t as FormDialogEvent.TextChanged
            return input.id == view.id
        }
    }

    private object ElementMapBuilder : Function<Array<Any>, Map<String, Element>> {
        override fun apply(t: Array<Any>): Map<String, Element> {
            @Suppress("UNCHECKED_CAST")
            val items = t.filterIsInstance<FormDialogEvent.TextChanged>()

            // If two events share an id, the later one in the array wins.
            return items.associate {  it.id to Element(it.text) }
        }
    }

    private object StateSelector : BiFunction<FormDialogRequestState, FormDialogRequestState, FormDialogRequestState> {
        override fun apply(t1: FormDialogRequestState, t2: FormDialogRequestState): FormDialogRequestState {
            // Once the accumulated state is closing it is kept, so later text changes cannot
            // replace a submitted response; for example, inputs with close false, true, false emit
            // false, true, true.
            return if (!t1.close) {
                t2
            } else {
                t1
            }
        }
    }

    override fun setUpStreams() {
        // For each input, the stream keeps only that input's events and drops repeats. It then
        // waits for 200 ms of quiet and is seeded with the initial value after the debounce, so
        // combineLatest has a value at once.
        val changeEvents = request.formElements.filterIsInstance<FormDialogElementTextInput>()
                .map { element ->
                    uiEvents()
                            .ofType(FormDialogEvent.TextChanged::class.java)
                            .filter(IdMatchPredicate(element))
                            .distinctUntilChanged()
                            .debounce(200, TimeUnit.MILLISECONDS)
                            .startWith(FormDialogEvent.TextChanged(element.id, element.initialValue))
                }

        // With no text inputs, combineLatest over an empty list completes at once, so an empty map
        // is emitted instead.
        val elementMap = if (changeEvents.isEmpty()) {
            Observable.just(emptyMap<String, Element>())
        } else {
            Observable.combineLatest(changeEvents, ElementMapBuilder)
        }

        // The flag is false until the first Empty event and true from then on, since no later
        // event sets it back to false.
        val eventMap = uiEvents()
                .ofType(FormDialogEvent.Empty::class.java)
                .map(ToTrueMapper)
                .startWith(false)

        val events = Observable.combineLatest(eventMap, elementMap, BiFunction { clicked: Boolean, elements: Map<String, Element> ->
            val attributeMap = HashMap(elements)
            // This entry is added after the inputs are copied, so it overwrites any input whose id
            // is access; areRequiredFieldsFilled sees the map without it.
            attributeMap.put("access", Element("private"))

            // After a click the response is SUBMITTED and the state is closing; before that it is
            // CANCELLED but still carries the current field values.
            FormDialogRequestState(FormDialogResponse(
                request.correlationId,
                if (clicked) FormSubmitResult.SUBMITTED else FormSubmitResult.CANCELLED,
                attributeMap), clicked, areRequiredFieldsFilled(elements))
        }).scan(StateSelector)

        bindState(events)
    }

    /**
     * Returns from the inline all lambda end the whole check: a required input that is absent from
     * the map, or whose text is null or empty, gives false. With no required inputs the result is
     * true.
     */
    private fun areRequiredFieldsFilled(elements: Map<String, Element>): Boolean {
        return request.formElements.asSequence().filterIsInstance<FormDialogElementTextInput>()
                .all {
                    if (it.isRequired) {
                        val value = elements[it.id] ?: return false

                        if (value.value.isNullOrEmpty()) {
                            return false
                        }
                    }

                    true
                }
    }
}
