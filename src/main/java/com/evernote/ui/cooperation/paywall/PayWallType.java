/*
 * Lists the two paywall triggers, each carrying an index equal to its declaration order.
 */
package com.evernote.ui.cooperation.paywall;

public enum PayWallType {
    PAY_WALL_TYPE_SPACE_COUNT(0),
    PAY_WALL_TYPE_SHARED_SPACE_COUNT(1);

    private final int mIndex;

    PayWallType(int type) {
        this.mIndex = type;
    }

    public int getIndex() {
        return mIndex;
    }
}
