/*
 * Runs a full-screen comment input that returns the typed text to the caller as the result
 * Intent's data, together with a draft key. Unsent non-empty text is kept in a static in-memory
 * cache under a key built from the target guid and reply fields, and is restored when the same
 * target is reopened. The text watcher enables the done button only when there is text and shows
 * an overflow counter past 2000 characters. The expand button animates the edit field between a
 * fixed collapsed height and a height computed from the window insets.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evernote.database.dao.DimensionUtil;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

public class EverHubCommentInputActivity extends LockableActivity
    implements View.OnClickListener, OnApplyWindowInsetsListener, TextWatcher {
  EditText editInput;
  private ImageView expandButton;
  private TextView doneButton;
  private int collapsedHeight;
  private int expandedHeight;
  private boolean expanded;
  private TextView counterText;
  private String replyName;
  private String replyId;
  private String guid;
  private boolean sent;
  /**
   * Shared by all instances in the process. With the default sizeOf each entry counts as one, so
   * up to 1024 drafts are held.
   */
  private static LruCache<String, String> sDraftCache = new LruCache<>(1024);

  /**
   * Reply extras are added only when non-empty, so onCreate reads null for them otherwise.
   */
  public static Intent newIntent(
      Context context,
      String guid,
      String replyName,
      String replyId) {
    Intent intent = new Intent();
    intent.setClass(context, EverHubCommentInputActivity.class);
    intent.putExtra("GUID", guid);
    if (!TextUtils.isEmpty(replyName)) {
      intent.putExtra("REPLY_NAME", replyName);
    }
    if (!TextUtils.isEmpty(replyId)) {
      intent.putExtra("REPLY_ID", replyId);
    }
    return intent;
  }

  private boolean isTextTooLong() {
    Editable editableText = editInput.getText();
    if (editableText != null && editableText.length() > 2000) {
      return true;
    }
    return false;
  }

  /**
   * Missing reply fields concatenate as "null": guid "g1" with no reply gives "g1nullnull", which
   * still matches between onCreate and onDestroy.
   */
  private String buildDraftKey() {
    return this.guid + this.replyName + this.replyId;
  }

  /**
   * Lets the caller drop the draft using the LRU_KEY returned with the result once the comment no
   * longer needs it.
   */
  public static void removeDraft(String key) {
    sDraftCache.remove(key);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cover:
        finish();
        break;
      case R.id.input_done:

        if (isTextTooLong()) {
          ToastUtils.makeToast(R.string.comments_capacity_warning, Toast.LENGTH_LONG).show();
          // Returns without finishing, so the user can shorten the text.
          return;
        }

        String text = editInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
          Intent intent = new Intent();
          // The comment text itself travels as the result Intent's data, parsed as a Uri.
          intent.setData(Uri.parse(text));
          intent.putExtra("LRU_KEY", buildDraftKey());
          setResult(Activity.RESULT_OK, intent);
          // Cached at send time, and the sent flag then stops onDestroy from writing again.
          sDraftCache.put(buildDraftKey(), text);
          sent = true;
          finish();
        }
        break;
      case R.id.input_expand:
        // Shows the icon for the next action, since expanded still holds the old state here.
        expandButton.setImageResource(
            expanded ? R.drawable.ic_everhub_comment_expand : R.drawable.ic_everhub_comment_fold);

        // The animation starts from the current height. Math.max keeps the target at least
        // collapsedHeight, including when expandedHeight is still 0 because no insets have arrived
        // yet.
        ValueAnimator animator =
            ValueAnimator.ofInt(
                editInput.getHeight(), expanded ? collapsedHeight : Math.max(collapsedHeight, expandedHeight));

        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        ViewGroup.LayoutParams params = editInput.getLayoutParams();

        animator.addUpdateListener(new LayoutHeightAnimatorListener(this, params));

        animator.start();

        // Toggled right after start, so a second tap mid-animation reverses from wherever the
        // height currently is.
        expanded = !expanded;

        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ever_hub_comment_input_activity);

    collapsedHeight = DimensionUtil.dpToPx(this, 100);

    editInput = findViewById(R.id.et_input);
    expandButton = findViewById(R.id.input_expand);
    doneButton = findViewById(R.id.input_done);
    counterText = findViewById(R.id.txt_alert_counter);
    replyName = getIntent().getStringExtra("REPLY_NAME");
    replyId = getIntent().getStringExtra("REPLY_ID");
    guid = getIntent().getStringExtra("GUID");

    if (!TextUtils.isEmpty(replyName)) {
      // Nicknames longer than 20 characters are cut to their first 20 for the hint, using a
      // separate string resource.
      if (replyName.length() > 20) {
        editInput.setHint(getString(R.string.comment_reply_long_nick_name, replyName.substring(0, 20)));
      } else {
        editInput.setHint(getString(R.string.comment_reply, replyName));
      }
    }

    findViewById(R.id.cover).setOnClickListener(this);

    expandButton.setOnClickListener(this);
    doneButton.setOnClickListener(this);
    // Starts disabled and dimmed; afterTextChanged is what enables it, including when a restored
    // draft is set below.
    doneButton.setEnabled(false);
    doneButton.setAlpha(0.3f);
    editInput.addTextChangedListener(this);
    editInput.requestFocus();
    String draft = sDraftCache.get(buildDraftKey());
    if (!TextUtils.isEmpty(draft)) {
      editInput.setText(draft);
      // Puts the cursor at the end of the restored draft.
      editInput.setSelection(draft.length());
    }
    KeyboardUtils.showKeyboard2(this, editInput);

    ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
    // Example: with a 2000 px screen, a 100 px bottom inset, a 60 px top inset and 108 dp equal to
    // 324 px, the result is 1516 px.
    expandedHeight =
        DisplayUtils.getScreenHeight()
            - insets.getSystemWindowInsetBottom()
            - insets.getSystemWindowInsetTop()
            - DimensionUtil.dpToPx(this, 108);

    return insets;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The draft is saved on every destroy except after a send, where it was saved at send time so
    // the caller can remove it by its LRU_KEY once the comment is posted.
    editInput.removeTextChangedListener(this);
    // 输入不为空则缓存为草稿
    if (!sent && editInput.getText() != null && !TextUtils.isEmpty(editInput.getText().toString())) {
      sDraftCache.put(buildDraftKey(), editInput.getText().toString());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable s) {
    // Example: 2005 characters show "-5"; at exactly 2000 the counter stays hidden.
    if (isTextTooLong()) {
      counterText.setVisibility(View.VISIBLE);
      counterText.setText(
          "-".concat(String.valueOf(s.length() - 2000)));
    } else {
      counterText.setVisibility(View.GONE);
    }

    // Enabled for any non-empty text, even past the limit, because the click handler rejects
    // overlong text with a toast.
    if (s == null || s.length() == 0) {
      doneButton.setEnabled(false);
      doneButton.setAlpha(0.3f);
    } else {
      doneButton.setEnabled(true);
      doneButton.setAlpha(1.0f);
    }
  }
}
