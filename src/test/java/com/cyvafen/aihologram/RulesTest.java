/*
 * Checks the rules the script engine rests on, one test at a time, mostly by building blocks from
 * hand-written rows and calling the block manager and activity directly. Rows are written with "|"
 * between cells and split the way DataParser splits the script, so each cell lands at the same
 * column position. Many assertions read chat().get(3) or the chat size after a branch, so they
 * depend on the live script's first three rows already being shown when the test begins.
 */
package com.cyvafen.aihologram;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.aihologram.Blocks.ActionBlock;
import com.cyvafen.aihologram.Blocks.AnswerBlock;
import com.cyvafen.aihologram.Blocks.BlockManager;
import com.cyvafen.aihologram.Blocks.ConditionBlock;
import com.cyvafen.aihologram.Blocks.DataParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends AppDriver {
    /** A script row written as in the README, each tab shown as "|". */
    static DataParser.BlockText row(String cells) {
        // Splitting with limit -1 keeps empty cells, trailing ones included, so link and condition
        // cells stay at their column positions; id and type are parsed as DataParser does.
        DataParser.BlockText row = new DataParser.BlockText();
        row.string = cells.split("\\|", -1);
        row.id = Integer.parseInt(row.string[0]);
        row.type = Integer.parseInt(row.string[1]);
        return row;
    }

    @Test
    public void variablesFollowTheirOperators() {
        BlockManager manager = manager();
        // Operators carry a leading space as in the script: +2 then -5 gives -3, " =" sets 4, and
        // the unrecognised " *" leaves it at 4.
        manager.setVar("x", " +", 2);
        manager.setVar("x", " -", 5);
        assertEquals(-3f, manager.getVar("x"), 0f);
        manager.setVar("x", " =", 4);
        manager.setVar("x", " *", 9);
        assertEquals(4f, manager.getVar("x"), 0f);
        // Comparisons need the spaced operator: "==" without its space is false, an unset variable
        // compared with " <" 1 is false, and the last operator string in the first check compares
        // true.
        assertTrue(manager.compare("x", " ==", 4) && manager.compare("x", " <", 5) && manager.compare("x", " <=", 4)
                && manager.compare("x", " >", 3) && manager.compare("x", " >=", 4) && manager.compare("x", "нет", 0));
        assertFalse(manager.compare("x", " ==", 5) || manager.compare("x", " <", 4) || manager.compare("x", " >", 4)
                || manager.compare("x", "==", 4) || manager.compare("unset", " <", 1));
    }

    @Test
    public void falseConditionTakesTheSecondLink() {
        manager().setVar("x", " =", 0);
        // Here link 1 (4) sits at position 7 and link 2 (5) at position 8, with the condition x ==
        // 1 at positions 12 to 14; x is 0, so the row follows link 2 and its line becomes the
        // fourth chat row.
        new ConditionBlock(manager(), row("90|3||||||4|5||||x| ==|1")).added();
        assertEquals("Look closer, I am right here.", chat().get(3));
        int shown = chat().size();
        // With link 1 empty a false condition still takes link 2, so the same line is added again.
        new ConditionBlock(manager(), row("95|3|||||||5||||x| ==|1")).added();
        assertEquals("Look closer, I am right here.", chat().get(shown));
    }

    @Test
    public void actionsTakeLiteralsOrAnotherVariable() {
        // A value cell naming a variable adds that variable's value: 0 + 2 + five (5) gives 7, and
        // building each ActionBlock applies it with no added() call.
        manager().setVar("five", " =", 5);
        new ActionBlock(manager(), row("91|4|||||||||||count| +|2"));
        new ActionBlock(manager(), row("92|4|||||||||||count| +|five"));
        assertEquals(7f, manager().getVar("count"), 0f);
        activity.SetFace(0);
        // Setting emotions from an unset variable is expected to clear face 0's taught state.
        new ActionBlock(manager(), row("93|4|||||||||||emotions| =|unset"));
        assertFalse(activity.IsSettedFace(0));
    }

    @Test
    public void answerRowsHideKeyAnswersAndTakeOneTap() {
        // "#key" in the second answer cell and an empty third cell both hide their buttons; one
        // tap hides active and follows link 5, and a second tap adds no row.
        View view = new AnswerBlock(manager(), row("94|1||Go on|#key|||5|6")).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.answer_1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.answer_2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.answer_3).getVisibility());
        view.findViewById(R.id.answer_1).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.active).getVisibility());
        assertEquals("Look closer, I am right here.", chat().get(3));
        int shown = chat().size();
        view.findViewById(R.id.answer_1).performClick();
        assertEquals(shown, chat().size());
    }

    @Test
    public void checkpointUndoesTheLastAnswerOncePerAnswer() {
        // With no answer made yet, the checkpoint leaves the chat as it was.
        List<String> start = chat();
        manager().goToCheckPoint();
        assertEquals(start, chat());
        answer(1);
        int training = chat().size();
        answer(1);
        // Undoing the second answer brings the chat back to its length after the first answer,
        // with the row active again; a second undo with no new answer changes nothing.
        manager().goToCheckPoint();
        assertEquals(training, chat().size());
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.active).getVisibility());
        manager().goToCheckPoint();
        assertEquals(training, chat().size());
        // Undone while the next line still waits on its delay.
        lastRow().findViewById(R.id.answer_1).performClick();
        manager().goToCheckPoint();
        idle(1500);
        assertEquals(training, chat().size());
    }

    @Test
    public void scriptEndsAfterItsLastRow() {
        // The live script holds rows up to id 40: findNext gives 0 after the last row,
        // getBlockData gives null for an absent id, and cells keep their leading space, as row 8's
        // condition shows.
        DataParser parser = new DataParser();
        parser.prepare(activity);
        assertEquals(40, parser.findNext(39));
        assertEquals(0, parser.findNext(40));
        assertNull(parser.getBlockData(41));
        assertEquals(" ==", parser.getBlockData(8).string[BlockManager.COL_COND]);
    }

    @Test
    public void deathEndsWithDeath() {
        // With death set to 1, finishing the game must make Death the last logged hit.
        manager().setVar("death", " =", 1);
        manager().FinishGame();
        assertTrue(hits().get(hits().size() - 1).contains("action=Death,"));
    }

    @Test
    public void lockedFaceStaysLockedWithoutAWatchedOfferedVideo() {
        click(R.id.btn_start);
        click(R.id.btn_choose_3);
        assertFalse(visible(R.id.choosed_3) || visible(R.id.btn_check));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the offer is declined, a completion report and a later ad show must still leave
        // face 3 locked.
        click(R.id.btn_choose_3);
        activity.onVideoCompleted("vidos", true);
        activity.showVideoAd();
        assertEquals("", activity.getVar("face_unlocked_3"));
    }

    @Test
    public void everyFourthCountedAdIsTheCrossPromoUntilAdsAreRemoved() {
        // Five starts give four interstitial logs and one SendStat log, one in every four counted
        // ads going to the cross-promo; after SetAdmob(false) another start logs no interstitial.
        for (int start = 0; start < 5; start++) {
            click(R.id.btn_start);
        }
        assertEquals(4, logged("InterstitialAd"));
        assertEquals(1, logged("SendStat"));
        activity.SetAdmob(false);
        click(R.id.btn_start);
        assertEquals(4, logged("InterstitialAd"));
    }

    @Test
    public void trainingNeedsAllFourSlotsAndTheGuessShowsOneOfThem() {
        // Three taught slots still call for training (true); setting the fourth makes
        // StartTraining return false.
        for (int emotion = 0; emotion < 3; emotion++) {
            activity.setVar("emo_" + emotion, emotion + "_" + emotion);
        }
        assertTrue(activity.StartTraining());
        activity.setVar("emo_3", "3_3");
        assertFalse(activity.StartTraining());
        Set<Integer> shown = new HashSet<>();
        // Up to 200 draws must show all four faceIds, each with its own eyes and lips frame at
        // index faceId - 1.
        for (int guess = 0; guess < 200 && shown.size() < 4; guess++) {
            activity.SetRealFace();
            int faceId = (int) manager().getVar("faceId");
            assertEquals((int) activity.eyesList.get(faceId - 1), shownImage(R.id.eyes));
            assertEquals((int) activity.lipsList.get(faceId - 1), shownImage(R.id.lips));
            shown.add(faceId);
        }
        assertEquals(4, shown.size());
        // Faces taught on the first face, shown on the third with its shorter lists.
        for (int emotion = 0; emotion < 4; emotion++) {
            // Index 8 lies past face 3's eyes list, so the guess is expected to wrap to 8 % 7,
            // index 1.
            activity.setVar("emo_" + emotion, "8_5");
        }
        activity.setVar("face_unlocked_3", "1");
        click(R.id.btn_start);
        click(R.id.btn_choose_3);
        click(R.id.btn_check);
        activity.SetRealFace();
        assertEquals((int) activity.eyesList.get(8 % 7), shownImage(R.id.eyes));
    }

    @Test
    public void likesBadgeLandsEachTimeFromZero() {
        View badge = activity.findViewById(R.id.likes);
        // Each count fades the badge in from alpha 0: 2 lands at 1 after 1500 ms, 0 drops it to 0,
        // and 1 lands at 1 again.
        activity.UpdateLikes(2);
        idle(1500);
        assertTrue(visible(R.id.likes));
        assertEquals(1f, badge.getAlpha(), 0.01f);
        activity.UpdateLikes(0);
        idle(100);
        assertEquals(0f, badge.getAlpha(), 0.01f);
        activity.UpdateLikes(1);
        idle(1500);
        assertEquals(1f, badge.getAlpha(), 0.01f);
        assertEquals("1", ((TextView) activity.findViewById(R.id.likesText)).getText().toString());
    }

    @Test
    public void shareTextSplitsTheTimeSinceStart() {
        // startTime is moved back 2 days, 3 h, 4 min, 5 s and 999 ms; the text must show 2, 3, 4
        // and 5, so the leftover milliseconds are dropped, not rounded up.
        MainActivity.startTime = ShadowSystem.currentTimeMillis() - ((2 * 24 * 3600 + 3 * 3600 + 4 * 60 + 5) * 1000L + 999);
        activity.Share();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_text, 2, 3, 4, 5) + " #aihologram", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
