/*
 * A block that changes one story variable as soon as it is created, then moves the story on, with
 * optional ad actions keyed by its text.
 */
package com.cyvafen.aihologram.Blocks;

public class ActionBlock extends BaseBlock {
    private String var = "";
    private String cond = "";
    private String text = "";
    private float value = 0;
    private int link = 0;

    public ActionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        try {
            var = blockText.string[BlockManager.COL_VAR];
            cond = blockText.string[BlockManager.COL_COND];
            try {
                // The value column is first read as an integer literal. If that fails, it is taken
                // as the name of another variable, and that variable's current value (0 if unset)
                // is applied instead; a zero read this way for emotions also calls ResetEmo.
                value = Integer.parseInt(blockText.string[BlockManager.COL_VALUE]);
                mBlockManager.setVar(var, cond, value);
            } catch (Exception e) {
                float value = mBlockManager.getVar(blockText.string[BlockManager.COL_VALUE]);
                mBlockManager.setVar(var, cond, value);
                if (var.equals("emotions") && value == 0) {
                    mBlockManager.mContext.ResetEmo();
                }
            }
        } catch (Exception e) {
        }

        try {
            link = Integer.parseInt(blockText.string[BlockManager.COL_LINK1]);
        } catch (Exception e) {
        }

        text = blockText.string[BlockManager.COL_TEXT];
    }

    /**
     * res is false when this is the last block replayed from history, so ad actions are not
     * repeated but the link is still followed; a link of 0 continues with the next block in order.
     */
    public void added(boolean res) {
        if (res) {
            if (text.startsWith("#video")) {
                mBlockManager.mContext.showVideoAd();
            }
            if (text.startsWith("#remove_ad")) {
                mBlockManager.mContext.SetAdmob(false);
            }
        }
        if (link == 0) {
            mBlockManager.GoNext();
        } else {
            mBlockManager.GoToBlock(link);
        }
    }
}
