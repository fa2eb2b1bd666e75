/*
 * Binds each options-popup entry to a row showing its label, with a tinted icon chosen by option
 * id at the start of the text. Rows are inflated from one item layout, and their subviews are
 * looked up once per holder through a small cache. Taps go through a listener built on each bind
 * from the holder and its option.
 */
package com.evernote.ui.templates.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.obnevio.evertask.R
import app.broadcast.resolveResourceId

internal class TemplateOptionsBottomSheetAdapter(
    private val options: Array<OptionsPopupOption>,
    /** Called with the option the user tapped (by [TemplateOptionClickListener]). */
    val onItemClick: (OptionsPopupOption) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ids not listed here get the note info icon: for example, "rename" maps to the rename icon,
     * while any other id falls back.
     */
    private val iconMap = mapOf(
        // Contextual action
        "apply" to R.drawable.vd_ic_apply,
        "rename" to R.drawable.vd_ic_rename,

        // Destructive action
        "delete" to R.drawable.vd_ic_trash
    )

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TemplateOptionsViewHolder
        val option = options[position]
        // Set on every bind, because a recycled holder would otherwise keep the listener of an
        // earlier option.
        viewHolder.itemView.setOnClickListener(TemplateOptionClickListener(viewHolder, option))

        val textView = viewHolder.findCachedView(R.id.option_item_text) as TextView
        textView.text = option.label

        val icon = iconMap.getOrElse(option.id, { R.drawable.vd_ic_note_info })
        val drawable = AppCompatResources.getDrawable(viewHolder.itemView.context, icon)
        // The tint comes from the theme's iconsPrimary attribute; if the drawable can't be loaded
        // it stays null and the text shows without an icon.
        drawable?.setTint(ContextCompat.getColor(viewHolder.itemView.context,
            viewHolder.itemView.context.resolveResourceId(R.attr.iconsPrimary)))

        val optionTextView = viewHolder.findCachedView(R.id.option_item_text) as TextView
        optionTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TemplateOptionsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.template_bottom_option_item, parent, false))

    /**
     * Inner so the holder can expose its owning adapter.
     */
    inner class TemplateOptionsViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private var viewCache: HashMap<Int, View?>? = null

        /** The adapter this holder belongs to (its click listener reports to it). */
        val adapter: TemplateOptionsBottomSheetAdapter
            get() = this@TemplateOptionsBottomSheetAdapter

        // The map is created on first lookup, and each id is then served from it instead of
        // searching the row again.
        fun findCachedView(viewId: Int): View? {
            if (viewCache == null) viewCache = HashMap()
            return viewCache!!.getOrPut(viewId) { rootView.findViewById(viewId) }
        }
    }
}
