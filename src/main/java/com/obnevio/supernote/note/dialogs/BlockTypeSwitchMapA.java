/*
 * Maps BlockType ordinals to case numbers: CALLOUT gives 1, CODE_BLOCK 2, any other type the
 * default 0.
 */
package com.obnevio.supernote.note.dialogs;

import editor.blocks.BlockType;

public final class BlockTypeSwitchMapA {
    public static final int[] blockTypeOrdinals = new int[BlockType.values().length];

    static {
        blockTypeOrdinals[BlockType.CALLOUT.ordinal()] = 1;
        blockTypeOrdinals[BlockType.CODE_BLOCK.ordinal()] = 2;
    }
}
