/*
 * A block that tests one story variable and branches to its first link when the test is true, or
 * to its second link otherwise.
 */
package com.cyvafen.aihologram.Blocks;

import android.util.Log;

import com.cyvafen.aihologram.MainActivity;

public class ConditionBlock extends BaseBlock {
    private boolean condResult = false;
    private String var = "";
    private String cond = "";
    private float value = 0;
    private int[] targets;

    public ConditionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        try {
            var = blockText.string[BlockManager.COL_VAR];
            cond = blockText.string[BlockManager.COL_COND];
            // Evaluated in the constructor, so the test uses variable values from when the block
            // is created, before any delay. A non-integer value column skips compare and leaves
            // the result false.
            value = Integer.parseInt(blockText.string[BlockManager.COL_VALUE]);
            condResult = mBlockManager.compare(var, cond, value);
        } catch (Exception e) {
        }

        targets = new int[2];
        for (int i = BlockManager.COL_LINK1; i <= Math.min(BlockManager.COL_LINK2, blockText.string.length - 1); i++) {
            try {
                targets[i - BlockManager.COL_LINK1] = Integer.parseInt(blockText.string[i]);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Overrides only the no-argument hook. A link of 0 on the chosen side stops the story with an
     * error log.
     */
    public void added() {
        if (condResult) {
            if (targets[0] != 0) {
                mBlockManager.GoToBlock(targets[0]);
                return;
            }
        } else {
            if (targets[1] != 0) {
                mBlockManager.GoToBlock(targets[1]);
                return;
            }
        }
        Log.e(MainActivity.LOG_TAG, "No target from block " + id);
    }
}
