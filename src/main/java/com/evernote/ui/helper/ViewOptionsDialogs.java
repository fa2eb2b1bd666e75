/*
 * Builds the note-list view-options dialog, with one checkbox row per display option. Each option
 * is one bit in an int of flags: text 2, images 4, tags 8, size 16. The adapter draws rows from
 * the provider's current flags and, on a click, passes the new flags to the listener and redraws
 * the row. createOptionsDialog asks that adapter for the rows that fit widget and linked contexts,
 * by their index in the enum.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.evernote.util.SystemServices;
import com.obnevio.evertask.R;

public class ViewOptionsDialogs {
	public static interface OptionChangeListener {
		void onOptionChanged(int flags);
	}

	public static interface ViewOptionsAdapter {
		View getView(int position, View convertView, ViewGroup parent);
	}

	public static interface ViewOptionsProvider {
		int getViewOptions();
	}

	private static enum ViewOption {
		SHOW_IMAGES(R.id.view_option_show_images, R.string.view_option_show_images, 4),
		SHOW_TAGS(R.id.view_option_show_tags, R.string.view_option_show_tags, 8),
		SHOW_TEXT(R.id.view_option_show_text, R.string.view_option_show_text, 2),
		/**
		 * Size is the only option with exclusions, and it is left out of both widget and linked
		 * dialogs.
		 */
		SHOW_SIZE(R.id.view_option_show_size, R.string.view_option_show_size, 16, true, true);

		public boolean excludeForLinked;
		public boolean excludeForWidget;
		@IdRes
		public int resId;
		@StringRes
		public int titleStringRes;
		public int value;

		private ViewOption(@IdRes int resId, @StringRes int titleStringRes, int value) {
			this.resId = resId;
			this.titleStringRes = titleStringRes;
			this.value = value;
			excludeForWidget = false;
			excludeForLinked = false;
		}

		private ViewOption(@IdRes int resId, @StringRes int titleStringRes, int value, boolean excludeForWidget, boolean excludeForLinked) {
			this.resId = resId;
			this.titleStringRes = titleStringRes;
			this.value = value;
			this.excludeForWidget = excludeForWidget;
			this.excludeForLinked = excludeForLinked;
		}
	}

	/**
	 * Row positions are indexes into this array, so enum order sets both the row order and the
	 * positions the adapter receives.
	 */
	private static final ViewOption[] options = ViewOption.values();

	public static ViewOptionsAdapter createOptionsAdapter(Activity activity, ViewOptionsProvider viewOptionsProvider, OptionChangeListener optionChangeListener) {
		return new ViewOptionsAdapter() {
			// A row is checked when the provider's flags contain the option's bit. For example,
			// flags 6 (text and images) check Show text and Show images, but not Show tags.
			public View getView(int position, View convertView, ViewGroup parent) {
				boolean flag = false;
				View view = convertView;
				if (view == null)
					view = SystemServices.getLayoutInflater(activity).inflate(R.layout.note_list_view_options_item, parent, false);

				final ViewOption option = getOption(position);
				view.setId(option.resId);
				final TextView textView = (TextView) view.findViewById(R.id.option_item_text);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.option_item_selected);
				textView.setText(option.titleStringRes);
				if ((viewOptionsProvider.getViewOptions() & option.value) > 0)
					flag = true;

				checkBox.setChecked(flag);
				textView.setActivated(flag);
				// The checked state is captured when the row is bound, and the click handler
				// compares it with the checkbox.
				final boolean selected = flag;

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int newOptions = viewOptionsProvider.getViewOptions();
						// The flags change only when the checkbox and the bound state agree. With
						// flags 6, clicking unchecked tags gives 6 | 8 = 14, and clicking checked
						// images gives 6 ^ 4 = 2; the XOR clears the bit only because it is known
						// to be set.
						if (!checkBox.isChecked() && !selected) {
							newOptions |= option.value;
						} else if (checkBox.isChecked() && selected) {
							newOptions = newOptions ^ option.value;
						}
						optionChangeListener.onOptionChanged(newOptions);

						// Rebind the row so it reflects the updated options
						getView(position, v, parent);
					}
				});
				return view;
			}
		};
	}

	public static Dialog createOptionsDialog(Activity activity, boolean forWidget, boolean forLinked, ViewOptionsAdapter viewOptionAdapter,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		View view = activity.getLayoutInflater().inflate(R.layout.note_list_view_options_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.view_options_root);
		// If the layout has no options container, the dialog still shows its OK and Cancel
		// buttons, with no rows.
		if (container != null) {
			for (int i = 0; i < options.length; i++) {
				// An option is skipped when the dialog is for a widget and the option is excluded
				// for widgets, or when it is for a linked notebook and the option is excluded for
				// linked ones.
				if ((!forWidget || !options[i].excludeForWidget) && (!forLinked || !options[i].excludeForLinked)) {
					container.addView(viewOptionAdapter.getView(i, null, container));
				}
			}
		}

		return builder.setPositiveButton(R.string.ok, positiveListener).setNegativeButton(R.string.cancel, negativeListener).create();
	}

	/**
	 * The position must be from 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
	 */
	protected static ViewOption getOption(int position) {
		return options[position];
	}
}
