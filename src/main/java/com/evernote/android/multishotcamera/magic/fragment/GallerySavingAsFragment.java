/*
 * Shows a "saving as" row with a spinner-like control displaying the current ImageMode; tapping it
 * opens ImageModePickerFragment over the whole activity content. The mode comes from saved
 * instance state if present, otherwise from the initial mode in the arguments, and later from
 * setImageMode. A PROCESSING mode disables the control and fades out the label.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.ui.SpinnerImitation;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

public class GallerySavingAsFragment extends Fragment {
    public static final String EXTRA_INITIAL_MODE = "EXTRA_INITIAL_MODE";

    private static final String EXTRA_MODE = "EXTRA_MODE";

    private ImageMode mImageMode;

    private SpinnerImitation mSpinnerImitation;
    private TextView mTextViewSavingAs;

    public static GallerySavingAsFragment create(@Nullable ImageMode initialMode) {
        GallerySavingAsFragment gallerySavingAsFragment = new GallerySavingAsFragment();
        gallerySavingAsFragment.setArguments(createArgs(initialMode));

        return gallerySavingAsFragment;
    }

    /**
     * A null initial mode is allowed; the view then starts with no mode applied until setImageMode
     * is called.
     */
    public static Bundle createArgs(@Nullable ImageMode initialMode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_INITIAL_MODE, initialMode);

        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The restored mode takes precedence over the initial argument in onViewCreated.
        if (savedInstanceState != null) {
            mImageMode = savedInstanceState.getParcelable(EXTRA_MODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_gallery_saving_as, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mImageMode != null) {
            outState.putParcelable(EXTRA_MODE, mImageMode);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mSpinnerImitation = (SpinnerImitation) view.findViewById(R.id.amsc_spinnerImitation);
        mSpinnerImitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageModePickerFragment fragment = ImageModePickerFragment.create(mImageMode);
                // Added to android.R.id.content so the picker covers the entire activity rather
                // than just this row.
                ActivityVisibilityHelper.get(requireActivity()).addFragment(android.R.id.content, fragment, 0, "ImageModePickerFragment");
            }
        });

        mTextViewSavingAs = (TextView) view.findViewById(R.id.amsc_textView_saving_as);

        // The argument is only used on a fresh creation; after recreation a mode that was null
        // when saved stays null.
        if (mImageMode == null && savedInstanceState == null) {
            mImageMode = (ImageMode) getArguments().getParcelable(EXTRA_INITIAL_MODE);
        }

        if (mImageMode != null) {
            setImageMode(mImageMode);
        }
    }

    /**
     * Safe to call before the view exists: the mode is stored and applied by onViewCreated.
     */
    public void setImageMode(ImageMode imageMode) {
        if (mSpinnerImitation != null) {
            mSpinnerImitation.setImageMode(imageMode);

            // PROCESSING disables the control and hides the label; any other mode enables and
            // shows both.
            boolean visible = (imageMode != ImageMode.PROCESSING);
            mSpinnerImitation.setEnabled(visible);
            AnimatorCompat.visibility(mTextViewSavingAs, visible ? View.VISIBLE : View.INVISIBLE);
        }

        mImageMode = imageMode;
    }
}
