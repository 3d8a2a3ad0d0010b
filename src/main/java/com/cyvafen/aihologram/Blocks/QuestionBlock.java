package com.cyvafen.aihologram.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.cyvafen.aihologram.R;

/**
 * A line of the hologram's, shown in the chat list. Then it moves on to link 1, or to the next
 * block when there is none.
 */
public class QuestionBlock extends BaseBlock {
    private int link = 0;

    public QuestionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        try {
            link = Integer.parseInt(blockText.string[BlockManager.COL_LINK1]);
        } catch (Exception e) {
        }

        LayoutInflater inflater = (LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.block_question, null);
        ((TextView) itemView).setText(blockText.string[BlockManager.COL_TEXT]);
    }

    public void added(boolean res) {
        if (link == 0) {
            mBlockManager.GoNext();
        } else {
            mBlockManager.GoToBlock(link);
        }
    }
}
