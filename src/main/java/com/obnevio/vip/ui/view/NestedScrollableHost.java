/*
 * Lets a scrollable child placed inside a ViewPager2 keep the drags it can still consume. On each
 * intercepted event it finds the nearest ViewPager2 ancestor and stores the ACTION_DOWN position.
 * On ACTION_MOVE it weighs the drag against the pager's orientation and sets whether the ancestors
 * may intercept. It blocks them at the start of each gesture, and it never intercepts itself.
 */
package com.obnevio.vip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {
	private float startX = 0;
	private float startY = 0;

	public NestedScrollableHost(@NonNull Context context) {
		this(context, null);
	}

	public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// 判断子View是否可以在给定方向上滚动
	private boolean canScrollInDirection(int viewPagerOrientation, Float direction) {
		// A negative direction becomes +1 and a positive one -1. So -1f asks whether the first
		// child can scroll toward its end, and +1f asks whether it can scroll toward its start.
		var movingLeft = Math.signum(-direction);
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child == null) {
			return false;
		}
		if (viewPagerOrientation == ViewPager2.ORIENTATION_HORIZONTAL) {
			return child.canScrollHorizontally((int) movingLeft);
		} else if (viewPagerOrientation == ViewPager2.ORIENTATION_VERTICAL) {
			return child.canScrollVertically((int) movingLeft);
		}
		return false;
	}

	@Override
	@SuppressWarnings("FieldCanBeLocal")
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View parent = getParent() instanceof View ? (View) getParent() : null;
		// Climbs the ancestors until a ViewPager2 turns up. If there is none, parent ends as null
		// and the event gets the default handling.
		while (parent != null && !(parent instanceof ViewPager2)) {
			parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
		}
		var activeViewPager = (ViewPager2) parent;

		if (activeViewPager != null) {
			var viewPagerOrientation = activeViewPager.getOrientation();

			boolean canScrollForward = canScrollInDirection(viewPagerOrientation, -1f);
			boolean canScrollBackward = canScrollInDirection(viewPagerOrientation, 1f);
			// 如果子View在ViewPager2的方向上无法滚动，则不需要执行以下操作。
			if (!(canScrollForward || canScrollBackward)) {
				return super.onInterceptTouchEvent(ev);
			}

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				startX = ev.getX();
				startY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				var dx = ev.getX() - startX;
				var dy = ev.getY() - startY;
				boolean isHorizontal = viewPagerOrientation == ViewPager2.ORIENTATION_HORIZONTAL;

				// Movement along the pager's axis is halved, so it must exceed twice the cross
				// movement to count as a pager-direction drag. On a horizontal pager, dx=30 and
				// dy=20 give 15 against 20, which is perpendicular.
				var scaledDx = Math.abs(dx) * (isHorizontal ? .5f : 1f);
				var scaledDy = Math.abs(dy) * (isHorizontal ? 1f : .5f);

				// 确定是否应该拦截触摸事件
				if (scaledDx > 0 || scaledDy > 0) {
					// This is true when the cross movement dominates. Otherwise the axis movement
					// is at least the cross movement and, since one of them is positive, the
					// direction passed to canScrollInDirection below is never zero.
					boolean shouldAllowChildClick = (isHorizontal == scaledDy > scaledDx);
					if (shouldAllowChildClick) {
						// 手势与ViewPager2的方向垂直，允许父容器拦截事件
						getParent().requestDisallowInterceptTouchEvent(false);
					} else {
						// 手势与ViewPager2的方向相同，检查子View能否在该方向上滚动
						boolean canChildScroll = canScrollInDirection(viewPagerOrientation, isHorizontal ? dx : dy);
						if (canChildScroll) {
							// 如果子容器可以滚动，则不让父容器拦截事件
							getParent().requestDisallowInterceptTouchEvent(true);
						} else {
							// 如果子容器无法滚动，则允许父容器处理并拦截事件。
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
