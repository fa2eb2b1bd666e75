/*
 * Shows template options in an expanded bottom sheet and reports the tapped one to the parent
 * fragment. onCreate reads the correlation id and the options from the arguments, and
 * onViewCreated then attaches the lazily built adapter to the list, so both arguments must be set
 * before the fragment is shown. A tap passes the correlation id and the option to the parent's
 * TemplateOptionsCallback, then dismisses. Dragging the sheet down to collapsed or hidden also
 * dismisses.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.evertask.R

class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {
    /**
     * Built on first access in onViewCreated, which runs after onCreate has filled options;
     * touching it earlier would throw on the uninitialized lateinit.
     */
    private val adapter by lazy {
        TemplateOptionsBottomSheetAdapter(options) {
            (parentFragment as? TemplateOptionsCallback)
                ?.onOptionSelected(correlationId, it)
            // Dismisses even when the parent fragment does not implement TemplateOptionsCallback,
            // in which case the tap is dropped.
            dismiss()
        }
    }

    private lateinit var correlationId: String
    private lateinit var options: Array<OptionsPopupOption>

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: a missing key throws here, and every array element must be
        // an OptionsPopupOption or the cast throws.
        correlationId = arguments!!.getString("SI_CORRELATION_ID_KEY")!!
        options = arguments!!.getParcelableArray("SI_OPTIONS_KEY")!!
            .map { it as OptionsPopupOption }.toTypedArray()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.template_options_layout, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed layout so a recreated view is not served stale instances.
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.let {
            // The fragment's view sits inside the sheet container, whose behavior is forced to
            // expanded on every start so the sheet never opens half shown.
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_COLLAPSED -> dismiss()
                        BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(R.id.option_item_scroll_view) as RecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@TemplateOptionsBottomDialogFragment.adapter
        }
    }

    private fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(viewId) { view?.findViewById(viewId) }
    }
}
