/*
 * Shows a three-choice dialog and forwards the choice to one optional RepairListener. Each button,
 * and cancelling, calls one callback and then dismisses the dialog. Construct it, optionally call
 * setListener and hideRevertToLast, then show it.
 */
package com.evernote.android.edam.note.repair;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obnevio.evertask.R;

public class EnmlRepairDialog extends Dialog {

    protected RepairListener listener;

    /**
     * Dispatches on the clicked view's id. Each branch calls its callback, if a listener is set,
     * before dismiss, and an unmatched id does nothing.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.revert_to_last) {
                // The field is copied to a local so the null check and the call use the same
                // reference.
                RepairListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onRevertToLast();
                }
                dismiss();

            } else if (id == R.id.rever_to_plain_text) {
                RepairListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onRevertToPlainText();
                }
                dismiss();
            } else if (id == R.id.later) {
                RepairListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onLater();
                }
                dismiss();
            }
        }
    };

    /**
     * setContentView must run before the findViewById calls. A button missing from the layout is
     * skipped, not wired.
     */
    public EnmlRepairDialog(Context context) {
        super(context, R.style.Theme_Dialog_Alert);
        setContentView(R.layout.enmlrepair_dialog);
        View v = findViewById(R.id.revert_to_last);
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
        v = findViewById(R.id.rever_to_plain_text);
        if (v != null) {
            v.setOnClickListener(clickListener);
        }
        v = findViewById(R.id.later);
        if (v != null) {
            v.setOnClickListener(clickListener);
        }

        // Cancelling is reported as onLater, the same as the later button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                RepairListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onLater();
                }
                dismiss();
            }
        });

    }

    /**
     * Also hides revert_to_last_border, and it only works once the constructor has set the layout.
     */
    public void hideRevertToLast() {
        View v = findViewById(R.id.revert_to_last);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        v = findViewById(R.id.revert_to_last_border);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * A null listener makes every choice just dismiss.
     */
    public void setListener(RepairListener listener) {
        this.listener = listener;
    }

    public interface RepairListener {
        void onRevertToLast();

        void onRevertToPlainText();

        void onLater();
    }

}
