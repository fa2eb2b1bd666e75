package app.garnerel

import android.content.Context
import com.evernote.sharing.PermissionsSpinnerAdapter

/**
 * The permission spinner of the space member screens; canRevoke adds the remove option. Screens
 * subclass it to adjust which rows are enabled and how the drop-down rows look.
 */
open class PermissionAdapter(context: Context, canRevoke: Boolean) : PermissionsSpinnerAdapter(context, canRevoke)
