/*
 * Shows a form described by an injected request and sends user edits and menu actions to a view
 * model as events. The view model's state comes back as menu enablement, an activity result and
 * finishing. onCreate must inject before anything reads request, factory or the view model.
 * onStart builds the input views once and subscribes the text inputs and the state stream. onStop
 * clears those subscriptions so that the next onStart can add them again.
 */
package com.evernote.android.ce.formdialogrequest

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obnevio.evertask.R
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import services.ServiceLocator
import app.util2.Utils

class FormDialogRequestActivity : AppCompatActivity() {

    @Inject
    internal lateinit var request: FormDialogRequest

    @Inject
    internal lateinit var factory: ViewModelProvider.Factory

    // Created on first access and bound to the activity's lifecycle.
    private val viewModel by object : ReadOnlyProperty<FragmentActivity, FormDialogRequestViewModel> {
        private var value: FormDialogRequestViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FormDialogRequestViewModel {
            // The lookup needs the injected factory, so the first access must come after the
            // inject call in onCreate; later accesses reuse the cached instance, so the lifecycle
            // observer is added only once per activity instance.
            if (value == null) {
                val viewModel = ViewModelProvider(thisRef, factory)[FormDialogRequestViewModel::class.java]
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(viewModel))
                value = viewModel
            }
            return value!!
        }
    }

    private val disposables = CompositeDisposable()

    @Inject
    lateinit var viewConverter: FormElementToViewConverter
    /**
     * Holds the last allowSubmit value seen from the state stream; onPrepareOptionsMenu reads it
     * whenever the menu is invalidated.
     */
    private var submitEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = ServiceLocator.locate(ComponentProvider::class.java, this)
                .builder()
        // The activity must be bound before build(), because the subcomponent takes it as an
        // instance.
        builder.activity(this)
        val component = builder.build()

        component.inject(this)

        setContentView(R.layout.ce_activity_save_as_template)

        val toolbar = findViewById<Toolbar>(R.id.ce_save_toolbar)
        toolbar.title = request.titleText

        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ce_save_template_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected menu item sends Empty, which the view model treats as a submit click.
        viewModel.accept(FormDialogEvent.Empty)
        return true
    }

    override fun onPause() {
        Utils.hideKeyboard(this, 0, 1)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The first menu item is the submit action: its enabled flag follows submitEnabled and its
        // label comes from the request.
        val item = menu.getItem(0)
        if (item != null) {
            item.isEnabled = submitEnabled
            item.title = request.submitText
        }

        return true
    }

    override fun onStart() {
        super.onStart()

        val formContainer = findViewById<LinearLayout>(R.id.form_input_container)
        val children = formContainer.childCount

        // Views are built only while the container is empty, so a later onStart reuses them
        // instead of adding duplicates.
        if (children == 0) {
            viewConverter.convert(this, request.formElements, findViewById<LinearLayout>(R.id.form_input_container))
        }

        val container = findViewById<LinearLayout>(R.id.form_input_container)

        val containerCount = container?.childCount ?: 0
        (0 until containerCount).forEach {
            val element = container?.getChildAt(it)
            if (it == 0) {
                element?.requestFocus()
            }

            if (element is FormDialogTextInput) {
                val editText = element.findViewById<TextInputEditText>(R.id.text_input_edit_text)

                // Each text change becomes a TextChanged event fed straight into the view model;
                // the subscription lives until onStop clears it.
                disposables += RxTextView.textChanges(editText)
                        .map(TextInputChangeMapper(element))
                        .subscribe(viewModel)
            }
        }

        disposables += viewModel.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    if (submitEnabled != state.allowSubmit) {
                        submitEnabled = state.allowSubmit
                        invalidateOptionsMenu()
                    }

                    // The result is overwritten by every state that carries a response, so if the
                    // user leaves with the navigation button, the caller gets the last cancelled
                    // response with the current field values.
                    state.response?.let {
                        val resultIntent = Intent()
                        resultIntent.putExtra("EXTRA_FORM_DIALOG_RESPONSE", it)

                        setResult(RESULT_OK, resultIntent)
                    }

                    if (state.close) {
                        finish()
                    }
                }
    }

    override fun onStop() {
        // clear() keeps the container usable for the subscriptions that onStart adds again.
        disposables.clear()
        super.onStop()
    }

    /**
     * Ignores the emitted text and rereads it from the input's edit text, pairing it with the
     * input's id; null text becomes an empty string.
     */
    private class TextInputChangeMapper(val view: View) : Function<CharSequence, FormDialogEvent.TextChanged> {
        override fun apply(t: CharSequence): FormDialogEvent.TextChanged {
            val textInput = view as FormDialogTextInput
            val id = textInput.id
            val view = textInput.findViewById<TextInputEditText>(R.id.text_input_edit_text)
            val text = view.text?.toString() ?: ""

            return FormDialogEvent.TextChanged(id, text)
        }
    }

    companion object
}
