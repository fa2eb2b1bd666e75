package model;

import android.view.View;

public class ActionItem {
    public String iconUrl;
    public String title;
    public String subtitle;
    public View.OnClickListener clickListener;
}
