package com.chrisbanes;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.evertask.R;

/**
 * The frame of one business-card field in the card editor: a small label above the field that
 * shows the field's hint once the field has text (the hint itself is then hidden by the text),
 * and a LinkedIn mark beside the label for values that came from LinkedIn.
 */
public class BusinessCardFloatLabelLayout extends LinearLayout {

    private final TextView label;
    private final ImageView linkedInIcon;
    private EditText editText;

    public BusinessCardFloatLabelLayout(Context context) {
        this(context, null);
    }

    public BusinessCardFloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BusinessCardFloatLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        label = new TextView(context);
        label.setVisibility(View.INVISIBLE);
        header.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        linkedInIcon = new ImageView(context);
        linkedInIcon.setImageResource(R.drawable.ic_identifier_linkedin);
        linkedInIcon.setVisibility(View.GONE);
        header.addView(linkedInIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(header, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The first EditText added becomes the field whose hint the label shows. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (editText == null && child instanceof EditText) {
            setEditText((EditText) child);
        }
    }

    private void setEditText(EditText field) {
        editText = field;
        label.setText(field.getHint());
        updateLabel();
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLabel();
            }
        });
    }

    private void updateLabel() {
        boolean hasText = editText != null && !TextUtils.isEmpty(editText.getText());
        label.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    /** Shows the LinkedIn mark (the value came from LinkedIn) or hides it. */
    public void setLinkedInIconVisible(boolean visible) {
        linkedInIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
