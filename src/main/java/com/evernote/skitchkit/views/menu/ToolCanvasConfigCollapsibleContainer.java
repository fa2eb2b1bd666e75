/*
 * A tool-picker menu of dots bound to a CanvasModel. Picking a dot writes the matching tool into
 * the model, and for stamps a new stamp object too. Model changes flow back through the Observer
 * callback and onToolChanged to highlight the matching dot. setViewState swaps the observed model,
 * schedules the deferred ContainerShowRunnable setup, and hides the pixelate dot when there is no
 * background. Read-only mode forces the pan tool and stops show() from revealing the view. While
 * hidePending is set, each refresh schedules a collapse one second later.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.annotation.AnnotationColor;
import app.annotation.ToolType;
import app.canvas.CanvasModel;
import app.util2.Utils;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.obnevio.evertask.R;

import stamps.ApprovedStamp;
import stamps.ExclaimStamp;
import stamps.PerfectStamp;
import stamps.QuestionStamp;
import stamps.RejectedStamp;

import tools.StateChangedListener;
import tools.ToolConfigView;
import tools.ToolState;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ToolCanvasConfigCollapsibleContainer extends CanvasConfigCollapsibleContainer implements Observer, ToolConfigView {

	private StateChangedListener stateChangedListener;
	/**
	 * When true, show() does nothing; only setToReadOnlyMode and exitReadOnlyMode change it.
	 */
	private boolean readOnly = false;
	/**
	 * Once true, picking the highlighter no longer forces yellow; it is set by the first
	 * highlighter pick or by setAutoHighlightColor.
	 */
	private boolean autoHighlight;

	private CanvasModel viewState;
	/**
	 * Set by lockPanDot; afterwards PAN gets no highlighted dot and onToolChanged swaps it for
	 * PEN.
	 */
	private boolean panLocked = false;
	/**
	 * Package-visible so HideDelayRunnable can clear it after collapsing; refreshAfterChange and
	 * onToolChanged read it.
	 */
	boolean hidePending = false;
	/**
	 * Only null-checked before a stamp is mapped to its dot; created in initView.
	 */
	private Utils dotHelper;


	public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ToolCanvasConfigCollapsibleContainer(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Highlights the dot for the model's current tool and does nothing without a model. A model
	 * with no tool is first given PEN, which writes back into the model. Stamps map by stamp name
	 * to one of five stamp dots; a name not listed leaves dotId at 0, which is still passed to
	 * setSelectedDot.
	 */
	private void updateSelectedDot() {
		if (viewState == null) {
			return;
		}
		if (viewState.getCurrentlySelectedTool() == null) {
			viewState.setCurrentlySelectedTool(ToolType.PEN);
		}

		// STAMP with no current stamp falls through to the switch, where it hits default and the
		// selection is left as it was.
		if (viewState.getCurrentStamp() != null && viewState.getCurrentlySelectedTool() == ToolType.STAMP) {
			SkitchDomStamp stamp = viewState.getCurrentStamp();
			if (dotHelper != null) {
				// map the stamp name to its dot
				int dotId = 0;
				if (stamp != null) {
					if (stamp.getStampName().equals("com.evernote.daltetro.question")) {
						dotId = R.id.stamp_tool_dot_question;
					} else if (stamp.getStampName().equals("com.evernote.daltetro.rejected")) {
						dotId = R.id.stamp_tool_dot_x;
					} else if (stamp.getStampName().equals("com.evernote.daltetro.approved")) {
						dotId = R.id.stamp_tool_dot_check;
					} else if (stamp.getStampName().equals("com.evernote.daltetro.exclaim")) {
						dotId = R.id.stamp_tool_dot_notice;
					} else if (stamp.getStampName().equals("com.evernote.daltetro.perfect")) {
						dotId = R.id.stamp_tool_dot_heart;
					}
				}
				setSelectedDot(dotId);
			}
		} else {
			ToolType selected = viewState.getCurrentlySelectedTool();
			switch (selected) {

			case CIRCLE:
				setSelectedDot(R.id.ellipse_tool_dot);
				break;

			case RECTANGLE:
				setSelectedDot(R.id.rect_dot);
				break;

			case ROUND_RECT:
				setSelectedDot(R.id.round_rect_dot);
				break;

			case ARROW:
				setSelectedDot(R.id.arrow_tool_dot);
				break;

			case LINE:
				setSelectedDot(R.id.line_tool_dot);
				break;

			case PEN:
				setSelectedDot(R.id.pen_tool_dot);
				break;

			case MARKER:
				setSelectedDot(R.id.highlighter_tool_dot);
				break;

			// While pan is locked its dot is hidden, so PAN keeps the previous selection
			// highlighted.
			case PAN:
				if (!panLocked) {
					setSelectedDot(R.id.pan_tool_dot);
				}
				break;
			case TEXT:
				setSelectedDot(R.id.text_tool_dot);
				break;
			case PIXELATOR:
				setSelectedDot(R.id.pixelate_tool_dot);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDotSelected(int dotId, boolean userCausedChange) {
		if(viewState != null) {
			if(dotId == R.id.arrow_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.ARROW);
			} else if(dotId == R.id.line_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.LINE);
			} else if(dotId == R.id.rect_dot) {
				viewState.setCurrentlySelectedTool(ToolType.RECTANGLE);
			} else if(dotId == R.id.pixelate_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.PIXELATOR);
			}  else if(dotId == R.id.ellipse_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.CIRCLE);
			} else if(dotId == R.id.pen_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.PEN);
			} else if(dotId == R.id.text_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.TEXT);
			} else if(dotId == R.id.highlighter_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.MARKER);
				// The first highlighter pick switches the color to yellow with notification; later
				// picks keep whatever color the user has.
				if(!autoHighlight){
					viewState.setCurrentlySelectedColorNotify(AnnotationColor.YELLOW);
					autoHighlight = true;
				}
			} else if (dotId == R.id.round_rect_dot) {
				viewState.setCurrentlySelectedTool(ToolType.ROUND_RECT);
			} else if (dotId == R.id.pan_tool_dot) {
				viewState.setCurrentlySelectedTool(ToolType.PAN);
			}else if(dotId == R.id.stamp_tool_dot_x) {
				// Each stamp dot stores a fresh stamp object before switching the tool to STAMP,
				// so anything reading the tool as STAMP finds the new stamp.
				viewState.setCurrentStamp(new RejectedStamp());
				viewState.setCurrentlySelectedTool(ToolType.STAMP);
			} else if(dotId == R.id.stamp_tool_dot_heart) {
				viewState.setCurrentStamp(new PerfectStamp());
				viewState.setCurrentlySelectedTool(ToolType.STAMP);
			} else if(dotId == R.id.stamp_tool_dot_check) {
				viewState.setCurrentStamp(new ApprovedStamp());
				viewState.setCurrentlySelectedTool(ToolType.STAMP);
			} else if(dotId == R.id.stamp_tool_dot_question) {
				viewState.setCurrentStamp(new QuestionStamp());
				viewState.setCurrentlySelectedTool(ToolType.STAMP);
			} else if(dotId == R.id.stamp_tool_dot_notice) {
				viewState.setCurrentStamp(new ExclaimStamp());
				viewState.setCurrentlySelectedTool(ToolType.STAMP);
			}
			if(stateChangedListener != null && userCausedChange)
				((ToolState)stateChangedListener).notifyStateChanged();
		}
	}

	/**
	 * Clears read-only and shows the view, leaving PAN as the tool just as entering read-only mode
	 * does.
	 */
	public void exitReadOnlyMode() {
		if(viewState != null) {
			viewState.setCurrentlySelectedTool(ToolType.PAN);
		}
		readOnly = false;
		show();
	}

	/**
	 * Registers the top-level dot ids in this order, together with the layout, before setupViews
	 * is called. Vector, pen/highlight and stamp appear as single group dots here rather than one
	 * dot per shape or stamp.
	 */
	public void initView(Context context) {
		dotHelper = new Utils();
		ArrayList<Integer> dotIds = new ArrayList<Integer>();
		dotIds.add(R.id.arrow_tool_dot);
		dotIds.add(R.id.text_tool_dot);
		dotIds.add(R.id.vector_tool_dot);
		dotIds.add(R.id.pen_highlight_tool_dot);
		dotIds.add(R.id.stamp_tool_dot);
		dotIds.add(R.id.pixelate_tool_dot);
		dotIds.add(R.id.pan_tool_dot);

		setViewId(R.layout.skchk_tool_canvas_config_view);
		setViewIds(dotIds);

		setupViews();
		// A horizontal layout expands sideways; otherwise the menu expands vertically.
		if(isHorizontalLayout()) {
			setIsExpandVertically(false);
		} else {
			setIsExpandVertically(true);
		}
		setIsSubMenu(false);
	}

	/**
	 * After this, a PAN selection in the model is diverted to PEN by onToolChanged.
	 */
	public void lockPanDot() {
		hideDot(R.id.pan_tool_dot);
		panLocked = true;
	}

	@Override
	public void refreshAfterChange() {
		updateSelectedDot();
		// Each refresh while hidePending is set posts another delayed collapse, so several may be
		// queued before the first one clears the flag.
		if(hidePending){
			postDelayed(new HideDelayRunnable(this), 1000);
		}
	}

	@Override
	public void collapseIfOpen() {
		if(isExpanded())
			collapse();
	}

	@Override
	public void hide() {
		setVisibility(INVISIBLE);
	}

	@Override
	public void onToolChanged() {
		// A locked pan tool is swapped for PEN before the dot update, so the highlighted dot is
		// one that is actually shown.
		if(viewState != null && viewState.getCurrentlySelectedTool() == ToolType.PAN && panLocked) {
			viewState.setCurrentlySelectedTool(ToolType.PEN);
		}
		updateSelectedDot();
		if(hidePending){
			postDelayed(new HideDelayRunnable(this), 1000);
		}
	}

	public void setAutoHighlightColor(boolean enabled){
		autoHighlight = enabled;
	}

	@Override
	public void setStateChangedListener(StateChangedListener stateChangedListener) {
		this.stateChangedListener = stateChangedListener;
	}

	/**
	 * Hides through setVisibility directly, bypassing show(); readOnly then keeps show() from
	 * revealing the view until exitReadOnlyMode.
	 */
	public void setToReadOnlyMode() {
		if(viewState != null) {
			viewState.setCurrentlySelectedTool(ToolType.PAN);
		}
		readOnly = true;
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Set the model this view should observe.
	 * @param viewState the ViewState of the document this view operates on.
	 */
	@Override
	public void setViewState(CanvasModel viewState) {
		
		// Posted even for a null model and before the swap below; it runs 500 ms later, so it sees
		// the new model.
		postDelayed(new ContainerShowRunnable(this), 500);

		// Detaches from the previous model so its updates no longer reach this view.
		if(this.viewState != null)
			this.viewState.deleteObserver(this);
		this.viewState = viewState;

		if(this.viewState != null)
			this.viewState.addObserver(this);
		// Pixelating needs a background image, so its dot is hidden for a missing document or
		// empty background. Skipped when no model is set.
		if(this.viewState != null && (this.viewState.getDocument() == null || this.viewState.getDocument().hasEmptyBackground())){
			hideDot(R.id.pixelate_tool_dot);
		}
		updateSelectedDot();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Making the container visible also shows the current dot and gives it the container's
		// current alpha.
		if(visibility == VISIBLE) {
			View currentView = getCurrentDotView();
			if(currentView != null) {
				currentView.setVisibility(View.VISIBLE);
				currentView.setAlpha(getAlpha());
			}
		}
	}

	@Override
	public void show() {
		if(!readOnly) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Updates from any other observable are ignored. Cropping is checked after the
		// text-editing branch, so it hides the view even when show() has just run; show() itself
		// is still subject to readOnly.
		if (observable == viewState) {

			updateSelectedDot();

			if(viewState.isEditingTextFullScreen()) {
				collapseIfOpen();
				setVisibility(View.INVISIBLE);
			} else {
				show();
			}
			if(viewState.isCropping()) {
				collapseIfOpen();
				setVisibility(View.INVISIBLE);
			}
			if(viewState.hasActiveNode()){
				updateSelectedDot();
			}
		}
	}
}
