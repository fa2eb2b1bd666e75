/*
 * Turns gesture callbacks into menu movement for one SwipeMenuLayout, reading and writing that
 * layout's package-private widths, threshold and enable flags. onScroll drags the group by the
 * finger distance and clamps it to the menu width. onFling opens or closes the menu depending on
 * how far the group is already scrolled. onDown and onLongPress use the static currentOpenLayout,
 * so touching one layout closes another layout's open menu.
 */
package com.obnevio.task.main.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 滑动监听的监听操作
 */

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeMenuLayout layout;

    SwipeGestureListener(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    //按下时关闭其他已打开的菜单
    @Override
    public boolean onDown(MotionEvent e) {
        // Closes a different layout's menu, then records this layout as current even before any
        // menu is open. closeMenu later resets the field to null.
        if (SwipeMenuLayout.currentOpenLayout != null && SwipeMenuLayout.currentOpenLayout != layout) {
            SwipeMenuLayout.currentOpenLayout.closeMenu();
        }
        SwipeMenuLayout.currentOpenLayout = layout;
        // Returning false on down lets SwipeMenuLayout.onInterceptTouchEvent leave the down to the
        // children. Interception only starts when onScroll or onFling returns true.
        return false;
    }

    //快速滑动
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!layout.swipeEnabled) {
            return false;
        }
        final int scrollX = layout.getScrollX();
        if (velocityX < 0) {  //向左滑动
            if (scrollX >= 0) {
                //左菜单是否可以打开
                if (layout.leftMenuEnabled) {
                    // A negative velocityX is a leftward fling, which pushes scrollX toward
                    // leftMenuWidth. Example: leftMenuWidth 200 and swipeThreshold 60; scrollX 100
                    // opens, 40 closes, and exactly 60 or 200 matches neither branch, so the
                    // position stays.
                    if (scrollX < layout.leftMenuWidth && scrollX > layout.swipeThreshold) {
                        layout.openMenu((int) velocityX);
                    } else if (scrollX < layout.swipeThreshold) {
                        layout.closeMenu();
                    }
                }
            } else {
                layout.closeMenu();
            }
        } else {    //向右滑动
            if (scrollX > 0) {
                layout.closeMenu();
            } else {
                // Right-list menus show at negative scrollX, so the magnitude is tested against
                // rightMenuWidth with the same bands. The positive velocity passed to openMenu
                // selects the -rightMenuWidth target.
                final int rScrollX = -scrollX;
                if (rScrollX < layout.rightMenuWidth && rScrollX > layout.swipeThreshold) {
                    layout.openMenu((int) velocityX);
                } else if (rScrollX < layout.swipeThreshold) {
                    layout.closeMenu();
                }
            }
        }
        // Returns true whenever swiping is enabled, even if no branch moved the menu.
        return true;
    }

    //长按监听
    @Override
    public void onLongPress(MotionEvent e) {
        if (SwipeMenuLayout.currentOpenLayout != null) {
            SwipeMenuLayout.currentOpenLayout.closeMenu();
        }
    }

    //滑动监听
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Once swiping is enabled, each scroll step first stops the parent from intercepting the
        // rest of the gesture. It then cancels any running open or close animation, so only the
        // drag sets scrollX.
        if (!layout.swipeEnabled) {
            return false;
        }
        //禁止父类拦截事件
        layout.getParent().requestDisallowInterceptTouchEvent(true);
        //取消属性动画
        layout.cancelAnimations();
        // distanceX is the previous X minus the current X, so a negative value means the finger
        // moved right. Scrolling by it lowers scrollX, which closes a left-list menu or reveals a
        // right-list one.
        int scrollX = layout.getScrollX();
        //手指向右滑动
        if (distanceX < 0) {
            if (scrollX > 0) {   //左
                layout.scrollBy((int) distanceX, 0);
            } else {    //右
                //右菜单是否可用
                if (layout.rightMenuEnabled) {
                    if (-scrollX < layout.rightMenuWidth) {
                        layout.scrollBy((int) distanceX, 0);
                    }
                    //超过右菜单宽度时限制在右菜单宽度
                    if (-layout.getScrollX() > layout.rightMenuWidth) {
                        // Clamp after the step, because one large distanceX can pass the limit.
                        // Example: width 200, scrollX -190 and distanceX -30 give -220, which is
                        // reset to -200.
                        layout.scrollTo(-layout.rightMenuWidth, 0);
                    }
                }
            }
        } else {    //手指向左滑动
            if (scrollX < 0) {   //右边展示
                layout.scrollBy((int) distanceX, 0);
            } else {     //左展示
                if (layout.leftMenuEnabled) {
                    if (scrollX < layout.leftMenuWidth) {
                        layout.scrollBy((int) distanceX, 0);
                    }
                    if (layout.getScrollX() > layout.leftMenuWidth) {
                        // Mirror of the right-side clamp: scrollX never stays above leftMenuWidth
                        // after a leftward drag.
                        layout.scrollTo(layout.leftMenuWidth, 0);
                    }
                }
            }
        }
        return true;
    }
}
