/*
 * Dialog that shows a fixed title, a message and the widget app icon, with an OK button that
 * closes it. The base fields are assigned before setupViews reads them. The message and icon are
 * set after setupViews, because the views exist only once setupViews has set the content view.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.WidgetUtils;
import com.obnevio.evertask.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.refer_to_widget_app_dialog_layout;
        title =getString(R.string.replace_widget_dialog_title);
        positiveText =getString(R.string.ok);
        positiveListener =new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        setupViews();
        ((TextView)findViewById(R.id.message)).setText(R.string.replace_widget_dialog_message);
        ((ImageView)findViewById(R.id.widget_icon)).setImageDrawable(WidgetUtils.getWidgetAppIcon2(this));
    }
}
