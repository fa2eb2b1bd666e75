package com.obnevio.vip.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.obnevio.evertask.R

/**
 * Payment result dialog.
 */
class PayResultDialog(val params: PayResultParams) : DialogFragment() {

    // For the system's re-creation after a rotation or process restore; the params and their
    // action are not kept, so onCreate closes such a dialog.
    constructor() : this(PayResultParams())

    /**
     * Per-view lookup cache; cleared in onDestroyView so stale views from a destroyed hierarchy
     * are not reused.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen style; onViewCreated also forces the window to match parent in both
        // directions.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Each lookup must return a view of the cast type, or a ClassCastException is thrown; a
        // missing view throws as well.
        findCachedView(R.id.logo).let { (it as AppCompatImageView).setImageResource(params.logoRes) }
        // The title id comes from the androidx.room R class, so the layout must use that same id.
        findCachedView(R.id.title).let { (it as AppCompatTextView).text = params.title }
        findCachedView(R.id.desc).let { (it as AppCompatTextView).text = params.description }
        findCachedView(R.id.action).also { 
            (it as AppCompatTextView).background = ContextCompat.getDrawable(view.context, params.backgroundRes)
        }
        findCachedView(R.id.action).let { (it as AppCompatTextView).text = params.actionText }
        findCachedView(R.id.action).let { (it as AppCompatTextView).setTextColor(params.textColor) }
        
        (findCachedView(R.id.action) as AppCompatTextView).setOnClickListener(PayResultActionListener(this))
        (findCachedView(R.id.close) as AppCompatImageView).setOnClickListener(PayResultCloseListener(this))

        // dialog and its window must exist here; this runs after the dialog is built, otherwise
        // the !! throws.
        dialog!!.window!!.apply {
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val color = resources.getColor(R.color.white)
            navigationBarColor = Color.BLACK
            statusBarColor = color
            // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, giving dark status bar icons over the
            // white status bar.
            decorView.setSystemUiVisibility(8192)
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed; a null lookup result is looked
     * up again on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        var cache = viewCache ?: run {
            HashMap<Int, View?>().also { viewCache = it }
        }
        var view = cache[viewId]
        if (view == null) {
            val currentView = getView()
            if (currentView == null) {
                return null
            }
            view = currentView.findViewById(viewId)
            cache[viewId] = view
        }
        return view
    }

    /**
     * Plain mutable holder filled by the caller; zero resource ids and empty strings are the unset
     * values.
     */
    class PayResultParams {
        var logoRes: Int = 0
        var title: String = ""
        var description: String = ""
        var action: (() -> Unit)? = null
        var actionText: String = ""
        var backgroundRes: Int = 0
        var textColor: Int = 0
    }
}
