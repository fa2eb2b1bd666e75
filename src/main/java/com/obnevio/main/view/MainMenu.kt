/*
 * Vertical layout holding the new-note type grid, a RecyclerView backed by MainTabMenuAdapter,
 * plus a horizontal scroll indicator. Each constructor runs init, which inflates the layout, sizes
 * the adapter from the shorter screen side and installs a scroll listener that slides the
 * indicator bar. setData then picks the grid shape from the item count and passes the items and
 * width to the adapter. clickSubject re-exposes the adapter's tap stream to the owner.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.skittles.NoteType
import com.obnevio.evertask.R
import converter.ConverterTypes
import kotlin.Pair as Pair2
import kotlin.math.max
import kotlin.math.min

class MainMenu : LinearLayoutCompat {

    private fun init() {
        orientation = LinearLayoutCompat.VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.view_mian_menu, this)
        val metrics = context.resources.displayMetrics
        // w is the shorter of width and height, so the menu keeps the same width through a
        // rotation. For example, on a 1080x2340 screen at 3x density, 37 dp is 111 px, giving 969.
        val w = metrics.widthPixels.let {
            if (it < metrics.heightPixels) {
                it
            } else {
                metrics.heightPixels
            }
        }.run {
            this - ConverterTypes.dpToPx(context, 37)
        }
        // The adapter divides this width by four to get each item's width.
        mMenuAdapter = MainTabMenuAdapter(w)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = mMenuAdapter
            layoutManager = GridLayoutManager(context, 2).apply {
                orientation = RecyclerView.HORIZONTAL
            }.also {
                mLayoutManager = it
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val extent = recyclerView.computeHorizontalScrollExtent()
                val range = recyclerView.computeHorizontalScrollRange()
                // The indicator track shows only with more than 8 items, the only case in which
                // setData makes the grid scroll sideways.
                findViewById<FrameLayout>(R.id.progress).visibility = if (mMenuAdapter.itemCount > 8) View.VISIBLE else View.GONE

                if (findViewById<FrameLayout>(R.id.progress).visibility == View.VISIBLE) {
                    // Fraction of the sideways scroll distance already covered, never below 0. For
                    // example, offset 300 with range 1500 and extent 900 gives 300 / 600 = 0.5.
                    val c = max(0f, min(100f, recyclerView.computeHorizontalScrollOffset() / (range - extent).toFloat()))
                    // The bar moves over the track width minus its own width, so it sits at the
                    // left at fraction 0 and halfway along at 0.5.
                    findViewById<CardView>(R.id.progress_bar).translationX = c * (findViewById<FrameLayout>(R.id.progress).width - findViewById<CardView>(R.id.progress_bar).width)
                }
            }
        })
    }

    /**
     * Created in init, which every constructor calls, so it exists before setData, scrollToTop or
     * clickSubject can be used.
     */
    private lateinit var mMenuAdapter: MainTabMenuAdapter

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Kept so setData can change orientation and span count after init, and so scrollToTop can
     * reach it.
     */
    private lateinit var mLayoutManager: GridLayoutManager

    fun scrollToTop() {
        mLayoutManager.scrollToPosition(0)
    }

    fun setData(data: List<NoteType>, width: Int) {
        // Up to 8 items fit in a 4-column vertical grid. More items become a 2-row horizontal
        // strip, which matches the order MainTabMenuAdapter.setItems builds for that case.
        if (data.size <= 8) {
            mLayoutManager.let {
                it.orientation = RecyclerView.VERTICAL
                it.spanCount = 4
            }
        } else {
            mLayoutManager.let {
                it.orientation = RecyclerView.HORIZONTAL
                it.spanCount = 2
            }
        }

        mMenuAdapter.setItems(data)
        // A width of zero or less keeps the width the adapter got in init.
        if (width > 0) {
            mMenuAdapter.itemWidth = width
        }

        // Set here as well as on scroll, so the indicator is correct before the user scrolls for
        // the first time.
        findViewById<FrameLayout>(R.id.progress).visibility = if (mMenuAdapter.itemCount > 8) View.VISIBLE else View.GONE
    }

    /**
     * Emits the tapped item view with its note type. Each subscriber must dispose of its own
     * subscription; MainTabView does this before subscribing again.
     */
    val clickSubject: io.reactivex.subjects.PublishSubject<Pair2<View, NoteType>>
        get() = mMenuAdapter.clickSubject
}
