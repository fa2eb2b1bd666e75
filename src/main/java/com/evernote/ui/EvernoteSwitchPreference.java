package com.evernote.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.view.LayoutInflater;
import com.obnevio.evertask.R;

/**
 * Knows how to draw itself with an embedded layout.
 */
public class EvernoteSwitchPreference extends SwitchPreference {

    /**
     * Use this constructor if you're creating this preference programmatically vs in an XML
     * @param context The current Context of this Activity/Widget.
     */
    public EvernoteSwitchPreference(Context context) {

        super(context);
    }


    /**
     * Rebuilds or reuses the row, then styles it by its position among the adapter's items, so the
     * first, middle and last rows can look different.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = onCreateView(parent);
        }

        final String myKey = getKey();
        // Assumes the parent is a ListView. Any other parent throws a ClassCastException.
        final ListView listView = ((ListView) parent);
        final ListAdapter adapter = listView.getAdapter();
        final int adapterCount = adapter.getCount();
        // Stays -1 if no EvernoteSwitchPreference with this key is found. That value is passed on
        // to applyPositionStyle unchanged.
        int myPosition = -1;

        // find this preference's position in the list adapter
        for (int i = 0; i < adapterCount; i++) {
            if ((adapter.getItem(i) instanceof EvernoteSwitchPreference) &&
                  ((EvernoteSwitchPreference) adapter.getItem(i)).getKey().equals(myKey)) {
                myPosition = i;
                break;
            }
        }

        EvernotePreferenceActivity.applyPositionStyle(getContext(), convertView, myPosition, adapterCount);

        onBindView(convertView);
        return convertView;
    }


    @Override
    protected View onCreateView(ViewGroup parent) {

        // Set before super.onCreateView, so the shared preference layout is inflated instead of
        // the default one.
        setLayoutResource(R.layout.evernote_preference);
        final View v = super.onCreateView(parent);
        final ViewGroup fl = (ViewGroup) v.findViewById(R.id.widget_frame);

        if (fl != null) {

            // A widget layout of 0 means there is no widget, so its frame is hidden and takes no
            // space.
            if (getWidgetLayoutResource() != 0) {
                LayoutInflater.from(getContext()).inflate(getWidgetLayoutResource(), fl);
            } else {
                fl.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context  The Context this is associated with.
     * @param attrs    The attributes of the XML tag that is inflating the preference.
     * @param defStyle The default style to apply to this preference.
     */
    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context     The Context this is associated with.
     * @param attrs       The attributes of the XML tag that is inflating the preference.
     * @param defStyle    The default style to apply to this preference.
     * @param defStyleRes The default style resource to apply to this preference.
     */
    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Constructor that is called when inflating a Preference from XML.
     *
     * @param context The Context this is associated with.
     * @param attrs   The attributes of the XML tag that is inflating the preference.
     */
    public EvernoteSwitchPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
