package com.cyvafen.aihologram.Blocks;

import android.content.Context;
import android.util.Log;

import com.cyvafen.aihologram.MainActivity;
import com.cyvafen.aihologram.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the script from res/raw/script.tsv: one block a line, its cells separated by tabs in the
 * order of BlockManager's COL_ constants. Cells are kept as written, so operators keep their
 * leading space.
 */
public class DataParser {
    public static class BlockText {
        public int id;
        public int type;
        public String[] string;
    }

    private ArrayList<BlockText> blocks = new ArrayList<BlockText>();

    public void prepare(Context context) {
        blocks.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.script), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                BlockText blockText = new BlockText();
                blockText.string = line.split("\t");
                blockText.id = Integer.parseInt(blockText.string[BlockManager.COL_ID]);
                blockText.type = Integer.parseInt(blockText.string[BlockManager.COL_TYPE]);
                blocks.add(blockText);
            }
            reader.close();
        } catch (IOException e) {
            Log.e(MainActivity.LOG_TAG, "Unable to read the script", e);
        }
    }

    public BlockText getBlockData(int id) {
        for (BlockText blockText : blocks) {
            if (blockText.id == id) {
                return blockText;
            }
        }
        return null;
    }

    /**
     * The id of the row after id in file order, 0 after the last row.
     */
    public int findNext(int id) {
        for (int i = 0; i < blocks.size() - 1; i++) {
            if (blocks.get(i).id == id) {
                return blocks.get(i + 1).id;
            }
        }
        return 0;
    }
}
