/*
 * Builds a layered ink view: a transparent render view, a PageView above it, and a navigation bar
 * of up/down fading buttons on top. Most host callbacks forward to the InkSessionController owner
 * and return neutral values when there is none. initialize must run before navigation works. It
 * creates the page store, manager, navigator, scroller and pageController, and until then
 * updateNavButtons does nothing. The buttons fade in shortly after construction and in clearInk,
 * and hide instantly in invalidateInk. Their mode (show up, down or add) comes from the owner's
 * copyStrokeIds values and the controller's top/bottom state.
 */
package com.evernote.eninkcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import app.errors2.EventTracker;
import app.errors2.PageController;
import app.errors2.RecoverableException;
import logging.Logger2;
import app.ink.pagestore.BaseStore;
import app.ink.pagestore.PageManager;
import app.ink.pagestore.PageNavigator;
import app.ink.pagestore.PageScroller;
import app.ink.pagestore.PageStore;
import app.ink.pagestore.PageImage;
import app.util.CommonUtils;

import com.evernote.eninkcontrol.config.EInkSettings;
import com.evernote.eninkcontrol.model.InkStroke;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.eninkcontrol.pageview.PageViewImpl;
import com.obnevio.evertask.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import render.OffsetCallback;
import render.PageRenderer;
import render.ViewportHelper;

public class ENInkControl extends RelativeLayout
		implements InkControlHost, View.OnClickListener {

	final public static int DEFAULT_FLAGS = 0;
	
	public PageManager pageManager;
	private InkSessionController owner;
	public PageView pageView;
	public PageRenderer renderView;
	PageNavigator navigator;
	PageScroller scroller;
	public BaseStore pageList;
	EventTracker tracker;
	FadingButton upButton;
	FadingButton downButton;
	View fader;
	/**
	 * When set, getPageSize returns this object, and handleTouch overwrites its x and y in place.
	 */
	PUSizeF defaultPageSize = null;
	EInkSettings config;
	
	/**
	 * When true, onTouchEvent stops consuming events and onClick does nothing.
	 */
	boolean closing = false;
	boolean testRenderingMode = false;
	boolean navVisible = true;
	/**
	 * Set by invalidateInk and cleared by clearInk, so repeated invalidateInk calls start only one
	 * fade-out.
	 */
	boolean navFaded = false;

	public PageController pageController;

	public ENInkControl(Context context) {
		super(context);
		initViews(context);
	}

	public ENInkControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
		
	public ENInkControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Fits the nav layout to the visible part of this view. Layout params are reset only when the
	 * margin or height differ. setLayoutParams requests a new layout, and onLayout posts this
	 * method again, so without the check it would keep repeating.
	 */
	private void updateNavPosition() {
		Rect visibleRect = new Rect();
		getLocalVisibleRect(visibleRect);
		final View nav = findViewById(R.id.nav_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)nav.getLayoutParams();
		if ((lp.topMargin!=visibleRect.top)
			|| (lp.height!=visibleRect.height()))
		{
			lp.topMargin = visibleRect.top;
			lp.height = visibleRect.height();
			nav.setLayoutParams(lp);
			updateNavButtons();
		}
	}
	
	private void updateNavButtons() {
		if (pageController != null) {
			// copyStrokeIds fills two slots and returns the current value. Up is shown when the
			// current value differs from slot 0 or the page is not at the top. The down button
			// becomes "add" when the current value equals slot 1 and the page is at the bottom.
			// With no owner all three are 0, so only the top/bottom state matters.
			int[] strokeInfo = new int[] {0, 0};
			int currentPages = copyStrokeIds(strokeInfo);
			
			boolean up = ((currentPages != strokeInfo[0]) || !((PageView2)pageController).isAtTop());
			boolean doAdd = (currentPages == strokeInfo[1] && ((PageView2)pageController).isAtBottom());
			
			if (navVisible != up) {
				post(new SetInkVisibilityTask(this, up));
			}
			if (doAdd) {   
				// The button's id doubles as its mode, since onClick dispatches on it. The id
				// check skips resetting an image that is already shown.
				if (downButton.getId()!=R.id.add_navbutton_id) {
					downButton.setImageResource(R.drawable.btn_ink_page_control_add);
					downButton.setId(R.id.add_navbutton_id);
				}
			}
			else {
				if (downButton.getId()!=R.id.down_navbutton_id) {
					downButton.setImageResource(R.drawable.btn_ink_page_control_down);
					downButton.setId(R.id.down_navbutton_id);
				}
			}
		}
	}
	
	/**
	 * lastKnownLocation is this view's screen position, so subtracting it turns the child's screen
	 * position into local coordinates. x and y are then moved into the child's frame. For example,
	 * this view at (0,100) and the child at (20,700) give (20,600), so a touch at (30,610) tests
	 * (10,10). The bounds are inclusive, and a hit posts the click 10 ms later instead of running
	 * it inside the current call.
	 */
	private boolean hitTestView(int[] lastKnownLocation, View child, int x, int y, boolean clickIfContained) {

		int[] location = new int[] { 0, 0 };
		child.getLocationOnScreen(location);
		location[0] -= lastKnownLocation[0];
		location[1] -= lastKnownLocation[1];
		x -= location[0];
		y -= location[1];
		boolean isVisible = ((x >= 0) && (x <= child.getWidth()) && (y >= 0) && (y <= child.getHeight()));
		if (isVisible) {
			if (clickIfContained) {
				postDelayed(new Runnable() {public void run() {ENInkControl.this.onClick(child); }}, 10);
			}
		}
		return isVisible;
	}

	/**
	 * Child order sets stacking: the render view goes first, the page view above it, and the nav
	 * bar last and on top. The context must be an Activity because the nav layout is inflated
	 * through its inflater.
	 */
	private void initViews(Context context) {
		config = EInkSettings.getInstance(context);
		
		setId(R.id.inkcontrol_id);

		Objects.requireNonNull(EInkSettings.getInstance(context));
		PageCanvasRenderView r = new PageCanvasRenderView(context);
		r.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		r.setBackgroundColor(0x00000000);
		renderView = r;
		((View) renderView).setId(R.id.renderview_id);
		((View) renderView).setLayerType(View.LAYER_TYPE_SOFTWARE,
				null);
		if (renderView instanceof GLSurfaceView) {
			((GLSurfaceView) renderView).setZOrderOnTop(true);
		}
		addView((View) renderView);

		pageView = new PageView(context);
		pageView.setId(R.id.pageview_id);
		pageView.setBackgroundColor(0x00000000);
		pageView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		pageView.setLayerType(View.LAYER_TYPE_SOFTWARE,
				null);
		addView(pageView);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		
		// The nav layout is inflated into a temporary parent and detached from it. A view that
		// still has a parent cannot be added to another.
		RelativeLayout v = (RelativeLayout)((Activity)context).getLayoutInflater().inflate(R.layout.page_navigate, null, false);
		View nav = v.findViewById(R.id.nav_layout);
		v.removeView(nav);
		addView(nav);
		
		upButton = (FadingButton)nav.findViewById(R.id.nav_up_button);
		// Replaces the layout ids with the ones that onClick and updateNavButtons test.
		upButton.setId(R.id.up_navbutton_id);
		downButton = (FadingButton)nav.findViewById(R.id.nav_down_button);
		downButton.setId(R.id.down_navbutton_id);
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		fader = nav.findViewById(R.id.fader);
		// Buttons start unclickable and fully transparent. The delayed call fades them in over 400
		// ms, 800 ms later.
		upButton.setClickable(false);
		downButton.setClickable(false);
		upButton.setAlpha(0);
		downButton.setAlpha(0);

		postDelayed(new Runnable() {public void run() {animateNav(false, 400);}}, 800);
	}

	@Override
	public synchronized void clearInk() {
		// Clearing the flag lets the next invalidateInk fade the buttons out again.
		navFaded = false;
		animateNav(false, 400);
	}
	

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Posted with a delay so the nav update runs after this layout pass, not inside it.
		postDelayed(new Runnable() { public void run() {updateNavPosition();} }, 100);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// While closing, returns false so events are not consumed. Otherwise every touch is
		// consumed here.
		if (closing) {
			return false;
		}
		return true;
	}

	@Override
	public PageManager getPageState() {
		return pageManager;
	}

	@Override
	public void refreshView() {
		updateNavButtons();
	}
	
	@Override
	public BaseStore getPageInfo() {
		return pageList;
	}
	
	@Override
	public PageNavigator getInkState() {
		return navigator;
	}
	
	@Override
	public synchronized void invalidateInk() {
		if (navFaded) return;
		navFaded = true;
		animateNav(true, 400);
	}
	
	synchronized void animateNav(boolean fadeOut, int duration) {
		float alpha = fadeOut ? 1 : 0;
		
		Animation a = fader.getAnimation();
		if (a!=null) {
			if (a instanceof FadeAnimation) {
			}
			fader.clearAnimation();
		}
		if (fadeOut) {
			upButton.setActive(false);
			downButton.setActive(false);
			upButton.setAlpha(0);
			downButton.setAlpha(0);
			return;
		}
		else {
			upButton.setActive(true);
			downButton.setActive(true);
		}
		
		long fadeDuration = (long)(Math.abs(1f-alpha) * duration);
		if (fadeDuration < 20) {
			upButton.setAlpha(1);
			downButton.setAlpha(1);
			return;
		}
		// fader only carries the animation; the buttons' alpha is set in applyTransformation.
		// Because fill-after is off, fader itself is not left transformed.
		a = new FadeAnimation(alpha, 1-alpha);
		a.setDuration(fadeDuration);
		a.setFillAfter(false);
		fader.startAnimation(a);
	}
	
	public class FadeAnimation extends Animation {

		float fromAlpha;
		float toAlpha;
		float alpha;
		public FadeAnimation(float fromAlpha, float toAlpha) {
			this.fromAlpha = fromAlpha;
			this.toAlpha = toAlpha;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			alpha = CommonUtils.mapValue(toAlpha, fromAlpha, interpolatedTime, fromAlpha);
			// Only active buttons are updated, so a button deactivated during the fade keeps its
			// alpha.
			if (upButton!=null && upButton.isActive()) {
				upButton.setAlpha(alpha);
			}
			if (downButton!=null && downButton.isActive()) {
				downButton.setAlpha(alpha);
			}
		}
		
	}
	
	@Override
	public void setUndoListener(RecoverableException error) {
		if (owner!=null) owner.setUndoListener(error);
	}
	
	@Override
	public void flush() {
	}
	
	@Override
	public void reset() {
		if (owner!=null) owner.reset();
	}
	
	/**
	 * Order matters: PageManager takes the PageStore built just before it, init runs before the
	 * controller is created, and only then does pageController become non-null. A default size is
	 * rounded first (adding 0.5 then truncating turns 718.6 into 719) and written back into
	 * defaultPageSize through handleTouch.
	 */
	public void initialize(InkSessionController owner, List<PageImage> pageInfo, String title) throws Exception {
		this.owner = owner;

		ViewportHelper p = new ViewportHelper(getContext());

		if (defaultPageSize!=null) {
			handleTouch((int)(0.5f + defaultPageSize.x), (int)(0.5f + defaultPageSize.y), p, false);
		}

		pageList = new PageStore(this, pageInfo, title);
		pageManager = new PageManager(this, (PageStore)pageList);
		navigator = new PageNavigator(this);
		scroller = new PageScroller(this);
		
		pageManager.init();
		
		pageController = new PageViewImpl(this, pageView, renderView, p);
	}

	/**
	 * Returns false with no vertical move. Without an owner it returns true. Otherwise it calls
	 * markPage with the delta and a past-edge flag, and returns true only when markPage returns 0.
	 * For example, current 100, proposed 1300 and max 1000 call markPage(1200, true). The finally
	 * block refreshes the buttons on every exit.
	 */
	@Override
	public boolean updateViewport(int currentHPos, int currentVPos,
			int proposedHPos, int proposedVPos, int maxHPos, int maxVPos) {
		if (proposedVPos==currentVPos) {
			updateNavButtons();
			return false;
		}
		try {
			if (owner==null) return true;
			if (proposedVPos > currentVPos) {
				boolean isPastBottom = proposedVPos > maxVPos;
				int ret = markPage(proposedVPos-currentVPos, isPastBottom);
				if (ret==0) return true;
				else return false;
			}
			else {
				boolean isPastTop = proposedVPos < 0;
				int ret = markPage(proposedVPos-currentVPos, isPastTop);
				if (ret==0) return true;
				else return false;
			}
		}
		finally {
			updateNavButtons();
		}
		
	}

	@Override
	public void setPageIndex(int pageIndex) {
		// Only sends a tracking event with the index as its value; no page changes here.
		if (tracker!=null) tracker.trackEvent("note","ink", "shape_reco", pageIndex);
	}

	@Override
	public boolean handleTouch(int x, int y, OffsetCallback callback, boolean beginHandlingImmediately) {
		// Returns false without a default size. Otherwise it writes x and y into the stored object
		// and passes that same object to the callback.
		PUSizeF pgSize = defaultPageSize;
		if (pgSize==null) return false;
		pgSize.x = x;
		pgSize.y = y;
		callback.onPageSize(pgSize, beginHandlingImmediately);
		return true;
	}


	/**
	 * The order is: default size, then null when there is no context, then a fixed 718x865 when
	 * createIosSizedNotebooks is set, else the display size scaled to four fifths.
	 */
	@Override
	public PUSizeF getPageSize() {
		
		if (defaultPageSize!=null) return defaultPageSize; 
		
		Context context = getContext(); 
		PUSizeF actualPageSize; 
		if (context==null) {
			actualPageSize = null;
		}
		else {
			if (config.createIosSizedNotebooks) {
				actualPageSize = new PUSizeF(718,865);
			}
			else {
				int cx;
				int cy;
				Display d = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				cx = d.getWidth();
				cy = d.getHeight();
				// Raw display size is read by reflection. On failure, cx and cy keep the
				// getWidth/getHeight values, and the error is passed to the owner as recoverable.
				try { 
					Method getRawW = Display.class.getMethod("getRawWidth"); 
					Method getRawH = Display.class.getMethod("getRawHeight"); 
					cx = (Integer) getRawW.invoke(d); 
					cy = (Integer) getRawH.invoke(d); 
	            } 
	            catch (Exception ex) {
	            	Logger2.log("============= getPortraitPageSizeForDevice(): getRawW/H exception");
	            	RecoverableException rex = new RecoverableException("getPortraitPageSizeForDevice(): getRawW/H exception", false, ex);
	            	if (owner!=null) owner.setUndoListener(rex);
	            } 
				// Integer math: 1080x1920 becomes (1080*4)/5 = 864 by (1920*4)/5 = 1536.
				cx = (cx*4)/5;
				cy = (cy*4)/5;
	
				actualPageSize = new PUSizeF(cx, cy);
			}
	
		}
		return actualPageSize;
	}

	@Override
	public void addStrokes(List<InkStroke> stroke) {
	}

	@Override
	public void removeStroke(InkStroke stroke) {
	}

	@Override
	public void saveSession(InkControlHost owner, long itemId, String fullPagesPath, InkSessionController.SaveReason reason) {
		if (this.owner!=null) this.owner.saveSession(owner, itemId, fullPagesPath, reason);
	}

	@Override
	public int copyStrokeIds(int[] spillPagesInfo) {
		if (owner!=null) {
			return owner.copyStrokeIds(spillPagesInfo);
		}
		else {
			// With no owner, both slots are zeroed when an array is given, and 0 is returned.
			if (spillPagesInfo!=null) {
				spillPagesInfo[0] = 0;
				spillPagesInfo[1] = 0;
			}
			return 0;
		}
	}

	@Override
	public int markPage(int newPageIndex, boolean clearInk) {
		if (owner==null) {
			return 0;
		}
		int ret = owner.markPage(newPageIndex, clearInk);
		// A nonzero result re-fits the nav bar, which refreshes the buttons only if its geometry
		// changed.
		if (ret!=0) 
		{
			updateNavPosition();
		}
		return ret;
	}

	@Override
	public void postOnView(View v, Runnable r) {
	}
	
	@Override
	public boolean handleSwipe(int x, int y, boolean clickIfHotspot) {
		// Returns false once the down button has been inactive for longer than 1000 by
		// getInactiveTime. The up button is tested first and only while visible, so an overlapping
		// hit counts as up.
		if (!downButton.isActive() && downButton.getInactiveTime() > 1000) {
			return false;
		}
		int[] pos = new int[] {0, 0};
		getLocationOnScreen(pos);
		if (upButton.getVisibility()==View.VISIBLE) {
			if (hitTestView(pos, upButton, x, y, clickIfHotspot)) return true;
		}
		return hitTestView(pos, downButton, x, y, clickIfHotspot);
	}

	@Override
	public void onClick(View v) {
		try {
			// Clicks are ignored while closing or while the controller is busy.
			if (closing || ((PageView2)pageController).isBusy()) {
				return;
			}
			int id = v.getId(); 
			if (id==R.id.up_navbutton_id) {
				if (tracker!=null) tracker.trackEvent("note","ink", "arrow_up", 0);
				int[] strokeInfo = new int[] {0, 0};
				int currentPages = copyStrokeIds(strokeInfo);
				// Up: a positive current value scrolls back by that amount. At the top, it scrolls
				// to slot 0; with current 0 and slot 0 at -2 that is scrollPages(-2, true).
				// Otherwise it scrolls up one step.
				if (currentPages > 0) {
					if (((PageView2)pageController).scrollPages(-currentPages, false)) return;
				}
				if (((PageView2)pageController).isAtTop() && currentPages >= 0) {
					if (((PageView2)pageController).scrollPages(strokeInfo[0]-currentPages, true)) return;
				}
				((PageView2)pageController).scrollUp(null);
			}
			else if (v.getId()==R.id.down_navbutton_id) {
				if (tracker!=null) tracker.trackEvent("note","ink", "arrow_down", 0);
				int[] strokeInfo = new int[] {0, 0};
				int currentPages = copyStrokeIds(strokeInfo);
				// Down: a negative current value scrolls forward by its magnitude. Below the
				// bottom it scrolls down. At the bottom it jumps to slot 1 plus 2; with current 3
				// and slot 1 at 5 that is scrollPages(4, true).
				if (currentPages < 0) {
					if (((PageView2)pageController).scrollPages(-currentPages, false)) {
						return;
					}
				}
				
				if (!((PageView2)pageController).isAtBottom()) {
					((PageView2)pageController).scrollDown(null);
				}
				else {
					if (((PageView2)pageController).scrollPages(strokeInfo[1]-currentPages+2, true)) return;
				}
			}
			else if (v.getId()==R.id.add_navbutton_id) {
				if (tracker!=null) tracker.trackEvent("note","ink", "add_page", 0);
				((PageView2)pageController).addPage(true, null);
			}
		}
		finally {
			updateNavButtons();
		}
	}

	@Override
	public boolean isZoomed() {
		// Returns the test-rendering flag set by setTestRenderingMode.
		return testRenderingMode;
	}
	
	public void setAutoAddEmptyPage(boolean autoAdd) {
		if (pageController!=null) ((PageView2)pageController).autoAddEmptyPage = autoAdd;
	}
	
	public void setTestRenderingMode(boolean testRenderingMode) {
		this.testRenderingMode = testRenderingMode;
	}

	public void setGATracker(EventTracker tracker) {
		this.tracker = tracker;
	}

	public void setOwner(InkSessionController owner) {
		this.owner = owner;
	}
	
	@Override
	public List<PageImage> getPageSnapshots(boolean ignorePageBackground) {
		((PageView2)pageController).finishEditing(true);
		return pageList.getPages(true);
	}

	public void setDefaultPageSize(PUSizeF pageSize) {
		if (pageSize!=null) {
			// Stores a new PUSizeF built from the argument; null clears it, and getPageSize then
			// derives a size.
			defaultPageSize = new PUSizeF(pageSize);
		}
		else {
			defaultPageSize = null;
		}
	}

	@Override
	public void setGestureMode(GestureMode mode) {
		if (tracker==null) return;
		// Only Pan, ZoomIn and ZoomOut send an event, and nothing is sent without a tracker.
		if (mode==GestureMode.Pan) {
			tracker.trackEvent("note","ink", "pan", 0);
		}
		else if (mode==GestureMode.ZoomIn) {
			tracker.trackEvent("note","ink", "zoom_in", 0);
		}
		else if (mode==GestureMode.ZoomOut) {
			tracker.trackEvent("note","ink", "zoom_out", 0);
		}
	}

	@Override
	public boolean hasUnsavedChanges() {
		if (owner!=null) return owner.hasUnsavedChanges();
		return false;
	}
	
	public void setClosingInProgress(boolean closing) {
		this.closing = closing;
	}
	
	public void setTargetPageSize(int w, int h) {
		if (pageList!=null) {
			Objects.requireNonNull(pageList);
		}
	}
	@Override
	public void attachView(InkControlHost view) {
		if (owner != null) owner.attachView(view);
	}
	
	public void setPageScrollPos(float pos) {
		// Ignored until initialize has created pageController.
		if (pageController != null) ((PageView2)pageController).setScrollPos(pos);
	}
	
	@Override
	public PageController getController() {
		return pageController;
	}
	
	@Override
	public boolean isGestureAllowed(int gesture) {
		// Returns false for every gesture value.
		return false;
	}
}
