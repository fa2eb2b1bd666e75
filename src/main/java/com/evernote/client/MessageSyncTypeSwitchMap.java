/*
 * Fills three slots of a table, at positions given by EnumOrdinals.ordinalOf for 1, 2 and 3, with
 * 1, 2 and 3; slots left unset read 0.
 */
package com.evernote.client;

import enums.EnumOrdinals;

class MessageSyncTypeSwitchMap {
    // Maps enum ordinals to their switch case numbers.
    static final int[] typeMap = new int[android.support.v4.media.c_2.a().length];

    static {
        // A NoSuchFieldError leaves that slot at 0, and the other slots still get filled.
        try {
            typeMap[EnumOrdinals.ordinalOf(1)] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeMap[EnumOrdinals.ordinalOf(2)] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeMap[EnumOrdinals.ordinalOf(3)] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
