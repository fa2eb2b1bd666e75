package com.evernote.sharing.profile;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.avatar.AvatarImageView;

/**
 * A row of the sharing screens' people lists (members of a note or notebook, recent contacts):
 * the person's picture, name, owner label, email or phone, and the permission spinner that
 * ProfileBaseFragment binds. Each row kind sets the views its layout has; the others stay null.
 */
public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {
    public AvatarImageView avatar;
    public TextView nameText;
    public TextView ownerTypeText;
    public TextView emailText;
    public Spinner permissionSpinner;
    /** The footer text of a list (e.g. "loading"). */
    public TextView recentFooter;

    public ProfileBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
