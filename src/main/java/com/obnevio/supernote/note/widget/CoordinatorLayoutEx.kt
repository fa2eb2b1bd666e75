/*
 * Extends CoordinatorLayout so that a nested scroll starting on the bottom-sheet controller view
 * takes the normal behavior path, while any other nested scroll is accepted at once after nested
 * scrolling is turned on for the sheet's scroller list. dispatchTouchEvent stores each touch
 * position before children see it, and onStartNestedScroll tests that stored position against the
 * controller's bounds. The controller and sheet are found by id after inflation and can be
 * replaced through the two setters.
 */
package com.obnevio.supernote.note.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.obnevio.evertask.R

class CoordinatorLayoutEx : CoordinatorLayout {
	private var touchX = 0
	private var touchY = 0
	private var bottomSheetController: View? = null
	private var bottomSheet: View? = null

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	// Remember the last touch position for onStartNestedScroll
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		touchX = ev.x.toInt()
		touchY = ev.y.toInt()
		return super.dispatchTouchEvent(ev)
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		bottomSheetController = findViewById(R.id.bottom_sheet_controller)
		bottomSheet = findViewById(R.id.bottom_sheet)
	}

	override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
		// Subtracting this layout's screen origin moves the controller into layout coordinates;
		// e.g. a controller at screen y 800 in a layout at y 200 gives top 600 and bottom 600 plus
		// its measured height. A null controller counts as outside.
		val touchInSheetController = bottomSheetController?.let {
			val locations = IntArray(2)
			it.getLocationOnScreen(locations)
			val origin = IntArray(2)
			getLocationOnScreen(origin)
			val left = locations[0] - origin[0]
			val top = locations[1] - origin[1]
			val right: Int = left + it.measuredWidth
			val bottom: Int = top + it.measuredHeight
			// Bounds are inclusive and taken relative to this layout, matching the view-local
			// touchX and touchY.
			left <= touchX && right >= touchX && touchY >= top && touchY <= bottom
		} ?: false
		// Touches outside the controller hand the nested scroll to the sheet's list
		return if (touchInSheetController) {
			super.onStartNestedScroll(child, target, nestedScrollAxes, type)
		} else {
			(findViewById<View>(R.id.bottom_sheet_scroller_list) as NestedScrollView).isNestedScrollingEnabled = true
			true
		}
	}

	fun setBehaviorContent(content: View?) {
		bottomSheet = content
	}

	fun setBehaviorViewController(controller: View?) {
		bottomSheetController = controller
	}
}
