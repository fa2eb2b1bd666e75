package com.evernote.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.evertask.R;

/**
 * Shown before the first reminder is set: a short explanation and a button that returns
 * RESULT_OK to the note screen, which then opens the reminder picker. Back returns
 * RESULT_CANCELED.
 */
public class FirstReminderBannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(this);
        text.setText("Reminders bring a note back to you at the time you choose.");
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
        setResult(RESULT_CANCELED);
    }
}
