/*
 * Shows one transcription Trade passed in the launching Intent, finishing at once if the bundle or
 * the trade is missing. Status text and colour, trade number and creation time are filled through
 * PayTypeFormatter. A failed or still-converting trade gets placeholder text for quota and result.
 * Otherwise convertTime is shown as a duration, and once the result view is laid out, the note's
 * title is fitted to its width and made a link that opens the note.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Trade;
import payment.PayTypeFormatter;

/**
 * 转写明细页
 */
public class TranscriptionDetailActivity extends EvernoteFragmentActivity {
    private TextView transStatusView;
    private TextView transNumberView;
    private TextView startTimeView;
    private TextView quotaUsedView;
    private TextView resultView;

    public static final int DEFAULT_FLAGS = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.transcription_detail_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trade arrives as a Parcelable under "TRADE_DATA" inside the bundle extra
        // "BUNDLE_KEY", so callers must use these same keys.
        final Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if (bundle == null) {
            finish();
            return;
        }
        final Trade trade = bundle.getParcelable("TRADE_DATA");
        if (trade == null) {
            finish();
            return;
        }
        transStatusView = findViewById(R.id.trans_status_desc);
        transNumberView = findViewById(R.id.transcriptions_number_desc);
        startTimeView = findViewById(R.id.start_time_desc);
        quotaUsedView = findViewById(R.id.transcribe_quota_used_desc);
        resultView = findViewById(R.id.transcriptions_result_desc);

        transStatusView.setText(PayTypeFormatter.getStatusText(trade.convertStatus));
        transStatusView.setTextColor(PayTypeFormatter.getStatusColor(trade.convertStatus));
        transNumberView.setText(trade.tradeNumber);
        startTimeView.setText(PayTypeFormatter.formatTime(trade.createTime));
        // Only these two states get the placeholders; any other status value takes the else
        // branch.
        if (trade.convertStatus == ConvertStatus.CONVERT_FAILED.converStatus ||
                trade.convertStatus == ConvertStatus.CONVERTING.converStatus) {
            quotaUsedView.setText("\u2014\u2014\u2014\u2014");
            resultView.setText("\u2014\u2014\u2014\u2014");
            resultView.setTextColor(Color.parseColor("#333333"));
        } else {
            quotaUsedView.setText(PayTypeFormatter.formatDuration((int) trade.convertTime));
            // The work waits for the first pre-draw because getWidth() returns 0 before layout,
            // and the title must be fitted to the real width.
            resultView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so the lookup and the click setup run only
                    // once.
                    resultView.getViewTreeObserver().removeOnPreDrawListener(this);
                    try {
                        String content = AppComponents.accountManager().getAccount().getNoteHelper()
                                .getNoteTitle(trade.noteGuid, AppComponents.accountManager().getAccount().getNoteHelper().isLinkedNote(trade.noteGuid));
                        if (!TextUtils.isEmpty(content)) {
                            float textNeed = resultView.getPaint().measureText(content);
                            // This is the ratio of available to needed width; above 1 the whole
                            // title fits.
                            float adjustRadio = resultView.getWidth() / textNeed;
                            if (adjustRadio > 1) {
                                resultView.setText(content.concat(" >"));
                            } else {
                                // Keeps roughly the fraction of characters that fits, minus 3 for
                                // the ellipsis. A 40-character title needing 500 px in a 250 px
                                // view keeps 17 characters before "... >".
                                resultView.setText(content.substring(0, (int) (content.length() * adjustRadio) - 3).concat(
                                        "...").concat(" >"));
                            }
                        }
                    } catch (Exception e) {
                        // A failed lookup is only logged, and the view is still coloured and made
                        // clickable below.
                        e.printStackTrace();
                    }
                    resultView.setTextColor(Color.parseColor("#2D7BFF"));
                    resultView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is tracked before the note is looked up, so it is counted
                            // even when no intent comes back.
                            Tracker.trackEvent("transcriptions_details", "result", "click", null);
                            Intent intent = AppComponents.accountManager().getAccount().getNoteHelper().getViewNoteIntent(trade.noteGuid, true, false);
                            if (intent == null) {
                                // With no intent to open, a long toast is shown instead of
                                // navigating.
                                ToastUtils.makeToast(R.string.transcription_not_found, Toast.LENGTH_LONG).show();
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    // Returning true lets this draw pass go ahead.
                    return true;
                }
            });
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
