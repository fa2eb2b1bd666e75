package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A wait dialog (a spinner) shown and dismissed on the main thread; once shown it dismisses
 * itself after 15 seconds if nobody dismissed it before.
 */
public class DialogOwner {
    final Context context;
    final boolean cancelable;
    Dialog dialog;
    /** Receives only the timeout message that ShowDialogTask sends. */
    final DialogHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DialogOwner(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
        this.handler = new DialogHandler(this, Looper.getMainLooper());
    }

    public void show() {
        mainHandler.post(new ShowDialogTask(this));
    }

    public void dismiss() {
        mainHandler.post(new DismissDialogTask(this));
    }

    /** The dialog has been showing for 15 seconds. */
    void onTimeout() {
        new DismissDialogTask(this).run();
    }

    class OwnerDialog extends Dialog {
        OwnerDialog(Context context) {
            super(context);
            FrameLayout frame = new FrameLayout(context);
            ProgressBar progress = new ProgressBar(context);
            frame.addView(progress, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            setContentView(frame);
        }
    }
}
