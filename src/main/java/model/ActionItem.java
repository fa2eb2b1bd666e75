package model;

import android.view.View;

public class ActionItem {
    public String iconUrl;
    public String title;
    public String subtitle;
    public View.OnClickListener clickListener;

    // A row of the space action list: a description, a second line, and a button.
    public String desc;
    public String subDesc;
    public String buttonText;
    public View.OnClickListener onClickListener;
}
