/*
 * Common state and empty hooks for story blocks; subclasses fill itemView and override the hooks
 * that BlockManager calls.
 */
package com.cyvafen.aihologram.Blocks;

import android.view.View;

public class BaseBlock {
    protected int id;
    protected int delay;
    protected View itemView;
    protected BlockManager mBlockManager;
    public  long rowId;
    protected boolean isFinalized = false;

    public BaseBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        itemView = null;
        id = 0;
        delay = 0;
        rowId = 0;

        mBlockManager = blockManager;

        if (blockText != null) {
            id = blockText.id;

            try {
                // A missing or non-numeric delay column leaves the block with no delay.
                delay = Integer.parseInt(blockText.string[BlockManager.COL_DELAY]);
            } catch (Exception e) {
            }
        }
    }

    public View getView() {
        return itemView;
    }

    public boolean checkKey(String key) {
        return false;
    }

    public void added(boolean res) {

    }

    /**
     * The plain added() forwards with res true, the live-play case.
     */
    public void added() {
        added(true);
    }

    public void finalize(int id) {

    }
}
