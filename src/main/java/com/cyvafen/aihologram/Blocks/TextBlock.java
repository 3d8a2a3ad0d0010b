package com.cyvafen.aihologram.Blocks;

import com.cyvafen.aihologram.MainActivity;

/**
 * A command row with no view; its text names the call. "#training" takes link 1 while an emotion
 * is still untaught and link 2 after. The other commands run on live rows only; then the row
 * moves on as a QuestionBlock does, except after "#restart" and "#checkpoint".
 */
public class TextBlock extends BaseBlock {
    private String text = "";
    private int[] targets = new int[2];

    public TextBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        text = blockText.string[BlockManager.COL_TEXT];
        for (int i = BlockManager.COL_LINK1; i <= Math.min(BlockManager.COL_LINK2, blockText.string.length - 1); i++) {
            try {
                targets[i - BlockManager.COL_LINK1] = Integer.parseInt(blockText.string[i]);
            } catch (Exception e) {
            }
        }
    }

    public void added(boolean res) {
        MainActivity activity = mBlockManager.mContext;
        if (text.startsWith("#training")) {
            mBlockManager.GoToBlock(activity.StartTraining() ? targets[0] : targets[1]);
            return;
        }
        if (res) {
            if (text.startsWith("#real_face")) {
                activity.SetRealFace();
            }
            if (text.startsWith("#face_end")) {
                activity.FaceGameEnd();
            }
            if (text.startsWith("#share")) {
                activity.Share();
            }
            if (text.startsWith("#restart")) {
                activity.RestartGame();
            }
            if (text.startsWith("#checkpoint")) {
                mBlockManager.goToCheckPoint();
            }
        }
        // These two start play again themselves.
        if (text.startsWith("#restart") || text.startsWith("#checkpoint")) {
            return;
        }
        if (targets[0] == 0) {
            mBlockManager.GoNext();
        } else {
            mBlockManager.GoToBlock(targets[0]);
        }
    }
}
