package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.messaging.ContactNameUtil;
import com.evernote.messaging.ThreadRecipient;

import java.util.ArrayList;
import java.util.List;

/**
 * One line naming the people of a chat thread: "Ann, Bob +3", shortened to the names that fit the
 * view's width; or a thread title instead of the names.
 */
public class ThreadUserInfoView extends AppCompatTextView {

    /** Re-fits the names whenever the view's width changes. */
    public static class SizeListener implements View.OnLayoutChangeListener {
        public final ThreadUserInfoView threadUserInfoView;

        public SizeListener(ThreadUserInfoView threadUserInfoView) {
            this.threadUserInfoView = threadUserInfoView;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (right - left != oldRight - oldLeft) {
                v.post(new ThreadUserInfoWidthUpdater(this));
            }
        }
    }

    private final List<String> names = new ArrayList<>();
    private String title;

    public ThreadUserInfoView(Context context) {
        this(context, null);
    }

    public ThreadUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        addOnLayoutChangeListener(new SizeListener(this));
    }

    /** Shows the full names of the contacts (null or empty: nothing). */
    public void setMessageContacts(List<? extends ThreadRecipient> contacts) {
        setMessageContacts(contacts, ContactNameUtil.NameType.FULL);
    }

    public void setMessageContacts(List<? extends ThreadRecipient> contacts, ContactNameUtil.NameType nameType) {
        names.clear();
        title = null;
        if (contacts != null) {
            for (ThreadRecipient contact : contacts) {
                String name = contact == null || contact.user == null ? null : contact.user.getName();
                names.add(ContactNameUtil.formatName(name, nameType));
            }
        }
        updateLayout(getWidth(), true);
    }

    /** Shows a title (e.g. the thread's name) instead of the names. */
    public void setTextTitle(String title) {
        this.title = title;
        updateLayout(getWidth(), true);
    }

    /** Whether the names can be tapped to start the chat with them. */
    public void setStartWithAndEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** Fits the names into width pixels (0: width not known yet, all names). */
    public void updateLayout(int width, boolean force) {
        if (title != null) {
            setText(title);
            return;
        }
        String text = join(names.size());
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available > 0) {
            for (int shown = names.size(); shown > 1 && getPaint().measureText(text) > available; shown--) {
                text = join(shown - 1);
            }
        }
        if (force || !TextUtils.equals(text, getText())) {
            setText(text);
        }
    }

    private String join(int shown) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shown && i < names.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(names.get(i));
        }
        if (shown < names.size()) {
            sb.append(" +").append(names.size() - shown);
        }
        return sb.toString();
    }
}
