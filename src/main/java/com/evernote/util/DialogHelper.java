/*
 * Builds three kinds of app dialog: a top-left tooltip showing one string resource, a full-window
 * choice between two handwriting options reported through OnPenSelectListener, and alert builders
 * whose setView adds horizontal padding to the content view. Each factory returns its dialog or
 * builder unshown, so the caller must show it.
 */
package com.evernote.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;

public class DialogHelper {

	/**
	 * For each click, one of these methods runs, and then the selection dialog dismisses itself.
	 */
	public interface OnPenSelectListener {
		public void onObnevioSelected();

		public void onPenkitSelected();
	}

	/**
	 * Twenty density-independent pixels, converted to pixels once at class load; both padded
	 * builders use it for left and right padding.
	 */
	protected static final int padding;

	static {
		com.evernote.ui.helper.DisplayUtils.dpToPx(12.0f);
		padding = com.evernote.ui.helper.DisplayUtils.dpToPx(20.0f);
	}

	public static Dialog createTooltipDialog(Context app, int warningResId) {
		LayoutInflater mInflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tooltip = mInflater.inflate(R.layout.tool_tip_dialog, null);

		final TextView title = (TextView) tooltip.findViewById(R.id.title);
		title.setText(warningResId);

		tooltip.setBackgroundResource(R.drawable.bg_tooltip_dark_gray);

		final Dialog dialog = new Dialog(app);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Must be requested before setContentView, because Android rejects window features
		// requested after the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// With TOP | LEFT gravity, x and y act as offsets from the window's top-left corner; both
		// are read from dimension resources.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = app.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x);
		params.y = app.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y);
		dialog.setContentView(tooltip);
		return dialog;
	}

	public static Dialog createSelectDialog(Context context, final OnPenSelectListener listener) {

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.penkit_select_dialog, null);

		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		// -1 is MATCH_PARENT for both width and height, so the half-transparent background fills
		// the whole window.
		dialog.getWindow().setLayout(-1, -1);

		view.findViewById(R.id.tv_handwriting_obnevio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the listener is null, the click still dismisses the dialog.
				if (listener != null) {
					listener.onObnevioSelected();
				}
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.tv_handwriting_penkit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPenkitSelected();
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}


	public static void setButtonEnabled(AlertDialog dialog, int buttonId, boolean enabled) {
		// Does nothing when the dialog or the requested button is null. Otherwise the text colour
		// follows the enabled flag: green when enabled, grey when disabled.
		if (dialog != null) {
			Button button = dialog.getButton(buttonId);
			if (button != null) {
				button.setEnabled(enabled);
				if (enabled) {
					button.setTextColor(button.getResources().getColor(R.color.en_enabled_green));
				} else {
					button.setTextColor(button.getResources().getColor(R.color.en_disabled_grey));
				}
			}
		}
	}

	/** A plain AppCompat alert dialog builder in the context's theme. */
	public static AlertDialog.Builder newBuilder(final Context context) {
		return new AlertDialog.Builder(context);
	}

	public static android.app.AlertDialog.Builder createPaddedAlertBuilder(final Context context) {
		return new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
			@NonNull
			@Override
			public android.app.AlertDialog.Builder setView(View view) {
				// Overwrites any padding the view already had: left and right become padding, top
				// and bottom become 0.
				view.setPadding(padding, 0, padding, 0);
				return super.setView(view);
			}
		};
	}

	public static ENAlertDialogBuilder createPaddedENAlertBuilder(final Context context) {
		// Applies the same padding override as createPaddedAlertBuilder to the
		// ENAlertDialogBuilder subclass, using the same FitsSystemWindowsFalse theme wrapper.
		return new ENAlertDialogBuilder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
			@NonNull
			@Override
			public AlertDialog.Builder setView(View view) {
				view.setPadding(padding, 0, padding, 0);
				return super.setView(view);
			}
		};
	}
}
