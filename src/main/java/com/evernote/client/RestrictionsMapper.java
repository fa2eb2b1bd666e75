/*
 * Each of the six restriction flags owns one bit: 1, 4, 32, 64, 128 and 256; toFlags never sets
 * bits 2, 8 or 16, and fromFlags ignores them.
 */
package com.evernote.client;

import workspace.WorkspaceRestrictions;

// Converts restrictions to and from a bit mask
public final class RestrictionsMapper {
    public static final WorkspaceRestrictions DEFAULT_RESTRICTIONS = new WorkspaceRestrictions();

    /**
     * Each true flag ORs in its bit; for example, noUpdateName plus noManageShares gives 1 | 32 =
     * 33.
     */
    public static int toFlags(WorkspaceRestrictions restrictions) {
        int i = 0;
        if (restrictions.isNoUpdateName()) {
            i = 1;
        }
        if (restrictions.isNoCreateNotebooks()) {
            i |= 4;
        }
        if (restrictions.isNoManageShares()) {
            i |= 32;
        }
        if (restrictions.isNoCanMoveNotebook()) {
            i |= 64;
        }
        if (restrictions.isNoUpdateType()) {
            i |= 128;
        }
        return restrictions.isNoUpdateDescription() ? i | 256 : i;
    }

    /**
     * Each flag is true exactly when its bit is set, so fromFlags(33) sets noUpdateName and
     * noManageShares and clears the other four.
     */
    public static WorkspaceRestrictions fromFlags(int flags) {
        WorkspaceRestrictions restrictions = new WorkspaceRestrictions();
        restrictions.setNoUpdateName((flags & 1) == 1);
        restrictions.setNoCreateNotebooks((flags & 4) == 4);
        restrictions.setNoManageShares((flags & 32) == 32);
        restrictions.setNoCanMoveNotebook((flags & 64) == 64);
        restrictions.setNoUpdateType((flags & 128) == 128);
        restrictions.setNoUpdateDescription((flags & 256) == 256);
        return restrictions;
    }
}
