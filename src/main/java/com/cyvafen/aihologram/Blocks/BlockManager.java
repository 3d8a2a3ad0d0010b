/*
 * Drives the story. It turns numbered rows from DataParser into block objects, shows them through
 * MessagesAdapter, and records each shown block and each chosen answer in the history table.
 * Blocks advance one another by calling GoToBlock or GoNext from their added hooks, and a block
 * with a delay is held in baseBlock until waitRunnable sees that it is due. On start, loadProgress
 * replays history; because block constructors evaluate and change story variables, replaying the
 * same rows rebuilds the variables as well as the view. Checkpoints delete history back to the
 * last answer and replay again.
 */
package com.cyvafen.aihologram.Blocks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.cyvafen.aihologram.Adapters.MessagesAdapter;
import com.cyvafen.aihologram.DB.DBHelper;
import com.cyvafen.aihologram.MainActivity;
import com.cyvafen.aihologram.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockManager {
    /**
     * Column indexes into each BlockText.string row; each link column sits four after its answer
     * column, which AnswerBlock relies on.
     */
    public static final int COL_ID = 0;
    public static final int COL_TYPE = 1;
    public static final int COL_TEXT = 2;
    public static final int COL_ANSWER1 = 3;
    public static final int COL_ANSWER2 = 4;
    public static final int COL_ANSWER3 = 5;
    public static final int COL_ANSWER4 = 6;
    public static final int COL_LINK1 = 7;
    public static final int COL_LINK2 = 8;
    public static final int COL_LINK3 = 9;
    public static final int COL_LINK4 = 10;
    public static final int COL_DELAY = 11;
    public static final int COL_VAR = 12;
    public static final int COL_COND = 13;
    public static final int COL_VALUE = 14;

    private DataParser parser = new DataParser();
    private MessagesAdapter adapter;
    private DBHelper dbHelper;
    private ArrayList<BaseBlock> messages = new ArrayList<BaseBlock>();

    private HashMap<String, Float> variables = new HashMap<>();
    private HashMap<Integer, Integer> images = new HashMap<>();

    /**
     * Id of the last block added to the screen, used by GoNext; stays 0 until a block is added.
     */
    private int currentBlock = 0;

    /**
     * The most recently created block, which may still be waiting for its delay.
     */
    private BaseBlock baseBlock = null;
    private long nextBlockTime = 0;
    private Handler waitHandler = new Handler();
    /**
     * Polls every 500 ms, until Release, for a delayed block that is due. Only one block can be
     * pending, because each GoToBlock replaces baseBlock.
     */
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before AddBlock because adding can start another delayed block, which sets a
            // new due time.
            if (nextBlockTime > 0 && nextBlockTime <= System.currentTimeMillis()) {
                nextBlockTime = 0;
                AddBlock(baseBlock);
            }
            waitHandler.postDelayed(this, 500);
        }
    };

    public MainActivity mContext;
    public BlockManager(MainActivity context) {
        mContext = context;
        adapter = new MessagesAdapter();
        dbHelper = new DBHelper(mContext);

        images.put(0, R.mipmap.ic_launcher);
        parser.prepare(mContext);

        loadProgress();

        waitHandler.post(waitRunnable);
    }

    public void Release() {
        waitHandler.removeCallbacks(waitRunnable);
    }

    public MessagesAdapter getAdapter() {
        return adapter;
    }

    private void loadProgress() {
        messages.clear();
        adapter.clear();
        variables.clear();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            // Rows are replayed in insert order. Each block is rebuilt without delay, saving or
            // added hooks, and is finalized with its stored answer.
            Cursor c = db.query("history", null, null, null, null, null, "id ASC", null);
            if (c.moveToFirst()) {
                int idIndex = c.getColumnIndex("id");
                int itemIdIndex = c.getColumnIndex("item_id");
                int answerIdIndex = c.getColumnIndex("answer_id");
                do {
                    GoToBlock(c.getInt(itemIdIndex), false, c.getInt(answerIdIndex), c.getLong(idIndex));
                } while (c.moveToNext());

                // Only the last replayed block runs its added hook, with false, so the story
                // continues from where it stopped without repeating earlier actions.
                if(baseBlock!=null){
                    baseBlock.added(false);
                }
            }
            c.close();
        }
        db.close();

        // An empty history means a new game.
        if (messages.size() == 0) {
            // start game
            StartGame();
        }
    }

    public void StartGame() {
        GoToBlock(1);
    }

    public void GoToBlock(int item) {
        GoToBlock(item, true, 0, 0);
    }

    public void GoToBlock(int item, boolean notFromDatabase, int answer, long rowId) {
        baseBlock = createBlock(item);
        if (baseBlock != null) {
            baseBlock.rowId = rowId;
            // Restored blocks skip the delay; live ones set a due time and wait for the poller.
            // Example: a delay of 1500 at time T makes the block appear at the first poll after
            // T+1500.
            if (notFromDatabase && baseBlock.delay != 0) {
                // wait!
                Log.d(MainActivity.LOG_TAG, "WaitToBlock:" + item + " (" + baseBlock.delay + " msec)");
                nextBlockTime = System.currentTimeMillis() + baseBlock.delay;
            } else {
                AddBlock(baseBlock, notFromDatabase, answer);
            }
        } else {
            // No block for this id, because the id is unknown or its type is not handled, ends the
            // game.
            FinishGame();
        }
    }


    private void AddBlock(BaseBlock baseBlock) {
        AddBlock(baseBlock, true, 0);
    }

    private void AddBlock(BaseBlock baseBlock, boolean notFromDatabase, int answer) {
        if (baseBlock != null) {
            messages.add(baseBlock);
            if (baseBlock.getView() != null) {
                adapter.addItem(baseBlock.getView());
                adapter.notifyDataSetChanged();
            }

            currentBlock = baseBlock.id;

            // Live blocks get a history row with answer 0, and its generated id is kept in rowId
            // so Answer can update that row later.
            if (notFromDatabase) {
                // save to database
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("item_id", baseBlock.id);
                    cv.put("answer_id", 0);

                    baseBlock.rowId = db.insert("history", null, cv);
                }
                db.close();

                // added runs after the row is saved, because it may jump to further blocks that
                // save their own rows.
                baseBlock.added();

                if (mContext.trackedBlocks.contains(baseBlock.id)) {
                    mContext.TrackEvent("Progress", "AtBlock", "AtBlock_" + baseBlock.id, baseBlock.id);
                }
            } else {
                baseBlock.finalize(answer);
            }
        }
    }


    /**
     * Marks the row's answer and allows one checkpoint return.
     */
    public void Answer(long rowId, int answerId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("answer_id", answerId);
            db.update("history", cv, "id="+rowId, null);
            // enable checkpoint
            mContext.setVar("canLoadCheckPoint", "1");
        }
        db.close();
    }

    public boolean checkInventory(String key) {
        // Delegates to the latest created block, so a key only works while that block is an
        // AnswerBlock with a matching hidden answer.
        return baseBlock.checkKey(key);
    }

    public void GoNext() {
        if (currentBlock > 0) {
            // The block after currentBlock in the parser's order.
            int id = parser.findNext(currentBlock);
            GoToBlock(id);
        }
    }


    public void FinishGame() {
        int blockId = baseBlock == null ? 0 : baseBlock.id;
        // The operator strings carry a leading space to match the data; any death value above 0
        // counts as a death.
        if (compare("death", " >", 0)) {
            // событие окончания, когда умерли
            mContext.TrackEvent("Progress", "Death", "AtBlock_" + blockId, blockId);
        } else {
            // событие окончания, когде досюда дошли
            mContext.TrackEvent("Progress", "Win", "AtBlock_" + blockId, blockId);
        }
    }

    /**
     * Type 1 is answer, 2 question, 3 condition, 4 action and 5 text; any other type or a missing
     * id returns null.
     */
    public BaseBlock createBlock(int id) {
        BaseBlock block = null;

        DataParser.BlockText blockText = parser.getBlockData(id);
        if (blockText != null) {
            switch (blockText.type) {
                case 1:
                    block = new AnswerBlock(this, blockText);
                    break;
                case 2:
                    block = new QuestionBlock(this, blockText);
                    break;
                case 3:
                    block = new ConditionBlock(this, blockText);
                    break;
                case 4:
                    block = new ActionBlock(this, blockText);
                    break;
                case 5:
                    block = new TextBlock(this, blockText);
                    break;
                default:
                    break;
            }
        }

        return block;
    }

    public void clear() {
        messages.clear();
        adapter.clear();
        variables.clear();
        nextBlockTime = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.execSQL("DELETE FROM history;");
            // Resets the autoincrement counter so new history ids start from 1 again.
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='history';");
        }
        db.close();

        StartGame();
    }

    public void goToCheckPoint() {
        if (mContext.getVar("canLoadCheckPoint").equals("1")) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                // The latest row that holds an answer.
                Cursor c = db.query("history", null, "answer_id > 0", null, null, null, "id DESC", "1");
                if (c.moveToFirst()) {
                    int idIndex = c.getColumnIndex("id");
                    // delete
                    db.delete("history", "id >= "+ c.getLong(idIndex), null);
                }
                c.close();
                // Allows one return per answer; Answer sets the flag again.
                mContext.setVar("canLoadCheckPoint", "0");
            }
            db.close();

            messages.clear();
            adapter.clear();
            variables.clear();
            nextBlockTime = 0;

            // Replays the shortened history, rebuilding the variables from scratch.
            loadProgress();
        }
    }

    // чтение переменных
    public boolean compare(String var, String cond, float value) {
        // A variable that was never set compares false for every operator. Example: death=2 gives
        // true for " >" 0 and false for " ==" 0; equality is an exact float comparison.
        boolean result = false;
        if (variables.containsKey(var)) {
            Log.d(MainActivity.LOG_TAG, "check "+var+cond+value+"("+variables.get(var)+")");
            if (cond.equals(" ==")) {
                result = variables.get(var) == value;
            } else if (cond.equals(" <=")) {
                result = variables.get(var) <= value;
            } else if (cond.equals(" <")) {
                result = variables.get(var) < value;
            } else if (cond.equals(" >=")) {
                result = variables.get(var) >= value;
            } else if (cond.equals(" >")) {
                result = variables.get(var) > value;
            } else if (cond.equals("нет")) {
                result = true;
            }
        }
        return result;
    }

    // запись переменных
    public void setVar(String var, String cond, float value) {
        // A new variable starts at 0 before the operator is applied.
        if (!variables.containsKey(var)) {
            variables.put(var, 0f);
        }
        // Float.MIN_VALUE marks an unknown operator, which leaves the stored value as it was.
        // Example: like=3 with " +" 2 stores 5.
        float newValue = Float.MIN_VALUE;
        if (cond.equals(" =")) {
            newValue = value;
        } else if (cond.equals(" +")) {
            newValue = variables.get(var) + value;
        } else if (cond.equals(" -")) {
            newValue = variables.get(var) - value;
        }
        if (newValue != Float.MIN_VALUE) {
            variables.put(var, newValue);
        }

        if (var.equals("like")) {
            // Every write to "like", whatever the operator, pushes the stored value to MainActivity.
            mContext.UpdateLikes((int) getVar(var));
        }
    }

    // получение данных переменных
    public float getVar(String var) {
        // Reading a variable does not create it.
        if (!variables.containsKey(var)) {
            return 0;
        }
        return variables.get(var);
    }

    public int getImageId(int id) {
        int resId = 0;
        // Only id 0 is registered in the constructor; any other id yields 0.
        if (images.containsKey(id)) {
            resId = images.get(id);
        }
        return resId;
    }
}
