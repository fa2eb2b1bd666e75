/*
 * Dialog for choosing a share permission. Four clickable rows each select their own radio view and
 * clear the other three. The clicked row's view id is stored as selectedId for the caller to read,
 * and the OK and cancel handlers are supplied from outside. selectPrivilege preselects a radio
 * from an existing privilege without changing selectedId.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

import app.auth.SharePrivilege;

public class SharePermissionDialog
  extends Dialog
{
  /**
   * Holds 0 until a row is clicked; only a click sets it.
   */
  protected int selectedId;
  private View canEditRadio;
  private View canViewRadio;
  private View cancelButton;
  private View dialogView;
  private View fullAccessRadio;
  private View okButton;
  private View.OnClickListener permissionClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      // Stores the row's id, not the radio's. For example, a click on the can_view row sets
      // R.id.can_view and selects canViewRadio.
      selectedId = paramAnonymousView.getId();
      switch (selectedId)
      {
      default: 
        break;
      case R.id.stop_sharing: 
        updateRadios(false, false, false, true);
        break;
      case R.id.can_view: 
        updateRadios(false, false, true, false);
        break;
      case R.id.can_edit: 
        updateRadios(false, true, false, false);
        break;
      case R.id.can_edit_n_invite: 
        updateRadios(true, false, false, false);
      }
    }
  };
  private View stopSharingRadio;
  
  public SharePermissionDialog(Context paramContext, String paramString)
  {
    super(paramContext);
    dialogView = getLayoutInflater().inflate(R.layout.share_permission_dialog, null);
    ((TextView)dialogView.findViewById(com.obnevio.evertask.R.id.title)).setText(paramString);
    // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
    requestWindowFeature(1);
    setContentView(dialogView);
    canViewRadio = dialogView.findViewById(R.id.can_view_radio);
    canEditRadio = dialogView.findViewById(R.id.can_edit_radio);
    fullAccessRadio = dialogView.findViewById(R.id.full_access_radio);
    stopSharingRadio = dialogView.findViewById(R.id.stop_sharing_radio);
    okButton = dialogView.findViewById(R.id.ok);
    cancelButton = dialogView.findViewById(R.id.cancel);
    // Only these four rows get the listener, so selectedId only ever takes one of their ids.
    dialogView.findViewById(R.id.can_edit_n_invite).setOnClickListener(permissionClickListener);
    dialogView.findViewById(R.id.can_edit).setOnClickListener(permissionClickListener);
    dialogView.findViewById(R.id.can_view).setOnClickListener(permissionClickListener);
    dialogView.findViewById(R.id.stop_sharing).setOnClickListener(permissionClickListener);
  }
  
  public int getSelectedId()
  {
    return selectedId;
  }
  
  public void selectPrivilege(SharePrivilege paramSharePrivilege)
  {
    // Both read privileges map to view, MODIFY_NOTEBOOK_PLUS_ACTIVITY maps to edit, and both
    // full-access privileges map to the full radio. Any other privilege leaves the radios
    // unchanged.
    switch (paramSharePrivilege)
    {
    default: 
      break;
    case READ_NOTEBOOK: 
    case READ_NOTEBOOK_PLUS_ACTIVITY: 
      updateRadios(false, false, true, false);
      break;
    case MODIFY_NOTEBOOK_PLUS_ACTIVITY: 
      updateRadios(false, true, false, false);
      break;
    case BUSINESS_FULL_ACCESS: 
    case FULL_ACCESS: 
      updateRadios(true, false, false, false);
    }
  }
  
  /**
   * The arguments are in the order full access, edit, view, stop sharing, and every call shown
   * passes exactly one true.
   */
  protected void updateRadios(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
  {
    fullAccessRadio.setSelected(paramBoolean1);
    canEditRadio.setSelected(paramBoolean2);
    canViewRadio.setSelected(paramBoolean3);
    stopSharingRadio.setSelected(paramBoolean4);
  }
  
  public void setCancelListener(View.OnClickListener paramOnClickListener)
  {
    cancelButton.setOnClickListener(paramOnClickListener);
  }
  
  public void setOkListener(View.OnClickListener paramOnClickListener)
  {
    okButton.setOnClickListener(paramOnClickListener);
  }
  
  public void setViewVisibility(int paramInt1, int paramInt2)
  {
    // The id must exist in the inflated layout; otherwise findViewById returns null and this call
    // throws.
    dialogView.findViewById(paramInt1).setVisibility(paramInt2);
  }
}
