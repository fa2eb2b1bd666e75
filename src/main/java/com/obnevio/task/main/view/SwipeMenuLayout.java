/*
 * Lays out child 0 as content filling the padded area and places the other children as menus
 * beside it, outside the visible bounds. It reveals them by scrolling the whole group
 * horizontally. Positive scrollX shows the left-list menus, placed past the content's right edge,
 * and negative scrollX shows the right-list menus, placed before its left edge. Touches go through
 * a GestureDetectorCompat with SwipeGestureListener for dragging and flings, while onTouchEvent
 * snaps slow releases open or closed. ValueAnimators run from the current scrollX to the target,
 * and the static currentOpenLayout, shared with the listener, points at the layout last touched.
 */
package com.obnevio.task.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.core.view.GestureDetectorCompat;

import res.R;

import task.filter.OpenAnimatorUpdateListener;
import task.filter.CloseAnimatorUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动删除的viewGroup
 */

public class SwipeMenuLayout extends ViewGroup {
	/**
	 * 滑动检测
	 */
	private GestureDetectorCompat gestureDetector;
	/**
	 * 右菜单 view
	 */
	private List<View> rightMenuViews = new ArrayList<>();
	/**
	 * 左菜单 view
	 */
	private List<View> leftMenuViews = new ArrayList<>();

	/**
	 * 滑动阈值，超过这个值，自动打开，否则自动关闭
	 */
	int swipeThreshold;

	/**
	 * 左菜单宽
	 */
	int leftMenuWidth;

	/**
	 * 右菜单宽
	 */
	int rightMenuWidth;

	/**
	 * 是否可滑动
	 */
	boolean swipeEnabled;

	/**
	 * 是否可右滑动
	 */
	boolean rightMenuEnabled;

	/**
	 * 是否可左滑动
	 */
	boolean leftMenuEnabled;

	public static final int NO_SCROLL = 0;

	/**
	 * 当前打开的
	 */
	static SwipeMenuLayout currentOpenLayout;

	private int touchSlop;

	/**
	 * 滚动速率
	 */
	private int maxFlingVelocity, minFlingVelocity;

	/**
	 * 菜单动画
	 */
	private ValueAnimator closeAnimator;
	private ValueAnimator openAnimator;

	private VelocityTracker velocityTracker;

	/**
	 * 内容 view
	 */
	private View contentView;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads system touch thresholds and starts all three enable flags as true, letting styled
	 * attributes override them. The gesture detector is created last and bound to this instance,
	 * so it exists before the first touch event.
	 */
	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//用来获取滑动速度及距离的
		final ViewConfiguration vc = ViewConfiguration.get(context);
		//获取触发滑动的最小距离
		touchSlop = vc.getScaledTouchSlop();
		//获取最大滑动速度
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		//获取最小滑动速度
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		//是否可以滑动
		swipeEnabled = true;
		//右菜单是否处于可以状态
		rightMenuEnabled = true;
		//左菜单是否处于可以状态
		leftMenuEnabled = true;

		//获取 style列表
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyle, 0);
		// getIndex only visits attributes that actually have values, so any flag not set in XML or
		// style keeps its true default.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			if (attr == 2) {
				swipeEnabled = a.getBoolean(attr, true);
			} else if (attr == 0) {
				rightMenuEnabled = a.getBoolean(attr, true);
			} else if (attr == 1) {
				leftMenuEnabled = a.getBoolean(attr, true);
			}
		}
		//回收一下
		a.recycle();
		//获取监听
		gestureDetector  = new GestureDetectorCompat(context, new SwipeGestureListener(this));
	}

	/**
	 * 自定义 LayoutParams，为了获取 position，左菜单还是右菜单
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// onMeasure casts every child except the first to SwipeLayoutParams, so children inflated
		// from XML get that type here.
		return new SwipeLayoutParams(getContext(), attrs);
	}

	private static class SwipeLayoutParams extends MarginLayoutParams {

		static final int ITEM_POSITION_RIGHT = 2;

		private int position;


		public SwipeLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			final TypedArray a = c.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, 0, 0);
			// Reads styleable index 3 with default 1. onMeasure sends only the value
			// ITEM_POSITION_RIGHT (2) to the right list; any other value goes to the left list.
			position = a.getInt(3, 1);
			a.recycle();
		}


		public int getPosition() {
			return position;
		}

	}

	/**
	 * 设置是否可以滑动
	 *
	 * @param swipeEnabled
	 */
	public SwipeMenuLayout setSwipeEnabled(boolean swipeEnabled) {
		// Takes effect on the next event, because the intercept, touch and listener paths all
		// check this flag. A menu that is already open is not closed by this call.
		this.swipeEnabled = swipeEnabled;
		return this;
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		//内容view是否可长按
		if (contentView != null) {
			contentView.setLongClickable(true);
		}
		// Cancel before creating a new animator, so only one animator is active at a time.
		cancelAnimations();
		//属性模式
		closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
		//监听更新
		closeAnimator.addUpdateListener(new CloseAnimatorUpdateListener(this));
		//赋值线性插值器
		closeAnimator.setInterpolator(new LinearInterpolator());
		//汇报属性监听
		closeAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				//动画结束时无需额外处理
			}
		});
		// Always lasts 200 ms, whatever the distance. The shared pointer is cleared at once, not
		// when the animation ends.
		closeAnimator.setDuration(200).start();
		currentOpenLayout = null;
	}

	//取消动画
	final void cancelAnimations() {
		// Called before each new animation and by SwipeGestureListener.onScroll, so a drag takes
		// over from an animation in progress. The null checks cover animators not yet created.
		if (closeAnimator != null && closeAnimator.isRunning()) {
			closeAnimator.cancel();
		}
		if (openAnimator != null && openAnimator.isRunning()) {
			openAnimator.cancel();
		}
	}

	/**
	 * 打开菜单
	 *
	 * @param direction
	 */
	public void openMenu(int direction) {
		//longClick 不可用
		if (contentView != null) {
			contentView.setLongClickable(false);
		}
		final int willOpenScrollX;
		final int duration;
		//direction 小于0  打开左边
		if (direction < 0) {
			//显示左边
			willOpenScrollX = leftMenuWidth;
			// Duration scales with the distance still to travel, up to 300 ms for a full width.
			// Example: leftMenuWidth 200 and scrollX 50 give (200-50)/200*300 = 225 ms. A zero
			// width gives 0 and avoids a division by zero.
			duration = leftMenuWidth > 0 ? (int) ((willOpenScrollX - Math.abs(getScrollX())) * 1.0f
					/ leftMenuWidth * 300) : 0;
			//在右边
		} else {
			// Right-list menus sit at negative scroll, so the target is -rightMenuWidth. A
			// direction of 0 also lands here.
			willOpenScrollX = -rightMenuWidth;
			duration = rightMenuWidth > 0 ? (int) ((rightMenuWidth - Math.abs(getScrollX())) * 1.0f
					/ rightMenuWidth * 300) : 0;
		}
		//取消动画
		cancelAnimations();
		// Starts from the current scrollX, so an interrupted drag or animation continues from
		// where it stopped.
		openAnimator = ValueAnimator.ofInt(getScrollX(), willOpenScrollX);
		//监听更新
		openAnimator.addUpdateListener(new OpenAnimatorUpdateListener(this));
		//线性的插值器
		openAnimator.setInterpolator(new LinearInterpolator());
		//监听属性
		openAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				//动画结束时无需额外处理
			}
		});

		openAnimator.setDuration(duration).start();
	}

	/**
	 * 长按的时候，region是否可以被长按
	 */
	@Override
	public boolean performLongClick() {
		// Refuses the long click once the group has scrolled more than touchSlop pixels, so a drag
		// that moved a menu does not also count as a long press.
		if (Math.abs(getScrollX()) > touchSlop) {
			return false;
		}
		return super.performLongClick();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeEnabled) {
			// The detector's result decides interception. False from onDown keeps the down with
			// the children, and true from onScroll or onFling routes the rest of the gesture to
			// this view's onTouchEvent.
			return gestureDetector.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Closing clears the static reference, so it stops pointing at a detached view.
		if (this == currentOpenLayout) {
			currentOpenLayout.closeMenu();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//获取左外间边距
		int childLeft = getPaddingLeft();
		int childRight = getMeasuredWidth() - getPaddingRight();
		int childTop = getPaddingTop();
		// contentView is assigned in onMeasure, which runs before layout.
		int childBottom = getMeasuredHeight() - getPaddingBottom();
		//界面布局
		contentView.layout(childLeft, childTop, childRight, childBottom);
		// l and r are reused as cursors. Right-list menus stack leftward from the content's left
		// edge and left-list menus rightward from its right edge. All are top-aligned at their
		// measured height, and GONE views take no space.
		l = childLeft;
		r = childRight;
		//右菜单，从 l 起依次向左排列
		for (View v : rightMenuViews) {
			if (v.getVisibility() != GONE) {
				// Example: childLeft 0 and two visible menus 80 and 120 wide; the first spans
				// -80..0 and the second -200..-80, matching rightMenuWidth 200.
				int menuLeft = l - v.getMeasuredWidth();
				v.layout(menuLeft, childTop, l, childTop + v.getMeasuredHeight());
				l = menuLeft;
			}
		}
		//左菜单，从 r 起依次向右排列
		for (View v : leftMenuViews) {
			if (v.getVisibility() != GONE) {
				int menuRight = r + v.getMeasuredWidth();
				v.layout(r, childTop, menuRight, childTop + v.getMeasuredHeight());
				r = menuRight;
			}
		}
	}

	//onMeasure
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childCount = getChildCount();
		if (childCount == 0) {
			// At least one child is required, and child 0 is always the content.
			throw new RuntimeException("empty children view");
		}
		//初始化 contentView
		contentView = getChildAt(0);
		// Lists and widths are rebuilt on every measure pass, so changes in children or visibility
		// are picked up.
		rightMenuViews.clear();
		leftMenuViews.clear();
		rightMenuWidth = 0;
		leftMenuWidth = 0;
		int width = 0;
		int height = 0;
		//规格
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			//测量
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			// 内容view不属于菜单，但参与最大宽高的计算
			if (child != contentView) {
				//获取类型
				int position = ((SwipeLayoutParams) child.getLayoutParams()).getPosition();
				//是否在右侧
				if (position == SwipeLayoutParams.ITEM_POSITION_RIGHT) {
					//放到lis中
					rightMenuViews.add(child);
					// A GONE menu stays in its list, where onLayout skips it, but adds no width.
					if (child.getVisibility() != GONE) {
						//计算显示宽度
						rightMenuWidth += child.getMeasuredWidth();

					}
				} else {
					leftMenuViews.add(child);
					if (child.getVisibility() != GONE) {
						leftMenuWidth += child.getMeasuredWidth();
					}
				}
			}
			// Every child, content included, feeds the maximum width and height. The group's size
			// is its largest child plus padding, not a sum of widths, so menus sit outside it.
			width = Math.max(child.getMeasuredWidth(), width);
			height = Math.max(child.getMeasuredHeight(), height);
		}
		//左边距加上右边距加上宽度
		width = width + getPaddingLeft() + getPaddingRight();
		height = height + getPaddingTop() + getPaddingBottom();

		// The specs are rebuilt with the incoming modes but the computed size, which
		// View.onMeasure adopts under EXACTLY and AT_MOST.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//设置移动阈值
		swipeThreshold = (int) (0.4f * contentView.getMeasuredWidth());

		if (!rightMenuViews.isEmpty()) {
			int threshold = (int) (0.4f * rightMenuViews.get(0).getMeasuredWidth());
			swipeThreshold = Math.min(swipeThreshold, threshold);
		}

		if (!leftMenuViews.isEmpty()) {
			int threshold = (int) (0.4f * leftMenuViews.get(0).getMeasuredWidth());
			swipeThreshold = Math.min(swipeThreshold, threshold);
		}
	}

	//onTouch event
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			// The tracker is obtained lazily at the first event and recycled at up or cancel, so
			// each gesture starts with fresh velocity data.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			//添加触摸事件
			velocityTracker.addMovement(event);
			//当手指离开屏幕的时候
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				int pointerId = event.getPointerId(0);
				// Velocity is computed in pixels per second and capped at maxFlingVelocity. Only
				// cancels and releases slower than minFlingVelocity are snapped here; faster ones
				// are left to onFling.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| Math.abs(velocityTracker.getXVelocity(pointerId)) < minFlingVelocity) { // 抬起的时候再次判断是否已经滑动到指定位置了
					int scrollX = getScrollX();
					if (scrollX < 0) {
						int rScrollX = -scrollX;
						// A right-list menu opens fully only when the magnitude lies between
						// swipeThreshold and rightMenuWidth. Example: threshold 60 and width 200;
						// scrollX -80 opens, while -40 or -230 closes.
						if (rScrollX < swipeThreshold || rScrollX > rightMenuWidth) {
							closeMenu();
						} else {
							openMenu(1);
						}
					} else if (scrollX >= 0) {
						// The left side uses the same band with positive scrollX, and openMenu(-1)
						// targets leftMenuWidth. A scrollX of 0 with a positive threshold closes.
						if (scrollX > leftMenuWidth || scrollX < swipeThreshold) {
							closeMenu();
						} else {
							openMenu(-1);
						}
					}
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}

			// Every event, including the up or cancel just snapped, is also fed to the gesture
			// detector, which drives onScroll and onFling while this view holds the gesture.
			return gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

}
