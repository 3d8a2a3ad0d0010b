/*
 * A block that shows up to four tappable answers and sends the story to the block linked to the
 * chosen one. An answer exists only where its link column parses as a number, and its label comes
 * from the answer column four places earlier. Answers beginning with # stay hidden and can only be
 * picked through checkKey. In a #training block, answers whose face is already set are hidden too.
 * Choosing an answer records it in history, jumps to its target and locks the block.
 */
package com.cyvafen.aihologram.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.aihologram.R;

public class AnswerBlock extends BaseBlock {
    private String text;
    private String[] variants;
    private int [] targets;
    private int answersCount;

    public AnswerBlock(BlockManager blockManager, DataParser.BlockText blockText) {
        super(blockManager, blockText);

        // Answer blocks never wait, whatever the delay column holds.
        delay = 0;

        variants = new String[4];
        targets = new int[4];

        try {
            text = blockText.string[BlockManager.COL_TEXT];
        } catch (Exception ex) {
            text = "";
        }

        answersCount = 0;
        // Stops at the last column present, so a short row yields fewer answers. Example: column 8
        // holding 12 sets targets[1] to 12, with its label taken from column 4.
        for (int i = BlockManager.COL_LINK1; i <= Math.min(BlockManager.COL_LINK4, blockText.string.length - 1); i++) {
            try {
                targets[i - BlockManager.COL_LINK1] = Integer.parseInt(blockText.string[i]);
                // get text
                variants[i - BlockManager.COL_LINK1] = blockText.string[i - 4];
                answersCount++;
            } catch (Exception e) {

            }
        }
        int []ids = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};
        int[] idsT = {R.id.text_answer_1, R.id.text_answer_2, R.id.text_answer_3, R.id.text_answer_4};


        LayoutInflater inflater = (LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.block_answer, null);

        for (int i = 0; i < 4; i++) {
            if (answersCount > i) {
                // answers starting with "#" are hidden key answers
                if (variants[i].startsWith("#") || (text.equals("#training") && mBlockManager.mContext.IsSettedFace(i))) {
                    itemView.findViewById(ids[i]).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(ids[i]).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(idsT[i])).setText(variants[i]);
                }
                // Copied to a local so the click listener keeps this iteration's index; answers
                // are reported 1-based.
                int answerIndex = i;
                itemView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps once an answer has been chosen or restored.
                        if (!isFinalized) {
                            Answer(answerIndex + 1);
                        }
                    }
                });
            } else {
                itemView.findViewById(ids[i]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches only hidden answers: key "k" selects the answer whose label is exactly "#k", and the
     * first match wins.
     */
    public boolean checkKey(String key) {
        boolean answer = false;
        for (int i = 0; i < answersCount; i++) {
            if (variants[i].startsWith("#")) {
                if (variants[i].equals("#" + key)) {
                    Answer(i + 1);
                    answer = true;
                    break;
                }
            }
        }

        return answer;
    }

    /**
     * id is 1-based. Example: id 2 stores 2 in history and jumps to targets[1]; in a #training
     * block it also sets face index 1.
     */
    private void Answer(int id) {
        finalize(id);

        // save answer
        mBlockManager.Answer(rowId, id);

        mBlockManager.GoToBlock(targets[id - 1]);

        // check on train
        if (text.equals("#training")) {
            mBlockManager.mContext.SetFace(id - 1);
        }
    }

    /**
     * Called with the stored answer when history is replayed; answer 0 leaves the block open so
     * the player can still choose.
     */
    public void finalize(int id) {
        super.finalize(id);

        if (id > 0) {
            isFinalized = true;
            itemView.findViewById(R.id.active).setVisibility(View.GONE);
        }
    }
}
