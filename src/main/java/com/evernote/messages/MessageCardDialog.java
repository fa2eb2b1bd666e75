package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevio.evertask.R;

/**
 * This class represents a dialog that displays a text message and up to two buttons.  Callers
 * can provide additional content in the centre of the dialog.
 */
public class MessageCardDialog extends Dialog {
  private TextView messageView;
  private int layoutId = R.layout.white_dialog;
  private ViewGroup dialogView;
  private View customView;
  private ViewGroup customContentContainer;
  private Activity activity;

  public MessageCardDialog(Activity activity) {
    super(activity, R.style.MessageCardDialog);
    this.activity = activity;
  }

  private ViewGroup inflateView() {

    // The layout is inflated with no parent, so it only gets layout params once setContentView
    // attaches it in onCreate.
    dialogView = (ViewGroup) (activity.getLayoutInflater().inflate(layoutId, null, false));
    // These lookups go through the overridden findViewById, which searches the inflated view and
    // never the dialog window.
    TextView titleView = (TextView) findViewById(R.id.title);
    messageView = (TextView) findViewById(R.id.message);
    customContentContainer = (ViewGroup) findViewById(R.id.custom_content_container);
    TextView positiveButton = (TextView) findViewById(R.id.positive_button);
    TextView negativeButton = (TextView) findViewById(R.id.negative_button);
    return dialogView;
  }

  /**
   * If the view is set before inflation, it is only stored and is added to the container later in
   * onCreate.
   */
  public void setCustomView(View view) {
    customView = view;
    if (dialogView != null) {
      customContentContainer.removeAllViews();
      customContentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  /**
   * This method sets the text and click listener of the negative button.
   */
  public TextView setNegativeButton(int resId, View.OnClickListener listener) {
    String text = activity.getString(resId);
    TextView negativeButton = (TextView) findViewById(R.id.negative_button);
    negativeButton.setText(text);
    negativeButton.setOnClickListener(listener);
    negativeButton.setVisibility(View.VISIBLE);
    return negativeButton;
  }

  /**
   * This method sets the text and click listener of the positive button.
   */
  public TextView setPositiveButton(int resId, View.OnClickListener listener) {
    String text = activity.getString(resId);
    TextView positiveButton = (TextView) findViewById(R.id.positive_button);
    positiveButton.setText(text);
    positiveButton.setOnClickListener(listener);
    positiveButton.setVisibility(View.VISIBLE);
    return positiveButton;
  }

  /**
   * Inflates on first use, so buttons and the title can be set before the dialog is shown. The
   * custom view is searched before the dialog layout, so its ids shadow those of the layout.
   */
  @Override
  public View findViewById(int id) {
    if (dialogView == null) {
      inflateView();
    }

    if (dialogView.getId() == id) {
      return dialogView;
    }

    if (customView != null) {
      final View customResult = customView.findViewById(id);
      if (customResult != null) {
        return customResult;
      }
    }
    return dialogView.findViewById(id);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (dialogView == null) {
      inflateView();
    }
    setContentView(dialogView);

    if (customView != null) {
      // A custom view that already has a parent was added by setCustomView and is not added again.
      if (customView.getParent() == null && dialogView != null) {
        customContentContainer.removeAllViews();
        customContentContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }

      // The custom content and the message text are never shown together; the custom view takes
      // the message's place.
      messageView.setVisibility(View.GONE);
      customContentContainer.setVisibility(View.VISIBLE);
    } else {
      messageView.setVisibility(View.VISIBLE);
      customContentContainer.setVisibility(View.GONE);
    }
  }

  /**
   * This method sets the dialog title to the string represented by the passed resource Id
   */
  @Override
  public void setTitle(int titleId) {
    setTitle(activity.getString(titleId));
  }

  /**
   * This method sets the dialog title to the passed text
   */
  @Override
  public void setTitle(CharSequence text) {
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(text);
  }
}
