package com.cyvafen.aihologram;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvafen.aihologram.Blocks.BlockManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a player would and drives it through its own script.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    static final int[] ANSWERS = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};

    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // The device's media decoder. Each sound lasts an hour: Robolectric doubles a looping
        // player's pending events on every loop.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        activity = open();
    }

    MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The drawable resource an ImageView shows. */
    int image(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The frame a switcher shows last. */
    int shownImage(int switcherId) {
        // Robolectric's ViewAnimator shadow keeps the real displayed index at 0, so every
        // setImageResource lands in the second child.
        return image(((ImageSwitcher) activity.findViewById(switcherId)).getChildAt(1));
    }

    List<View> rows() {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.messages)).getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((View) adapter.getItem(i));
        }
        return rows;
    }

    /** Each chat row's text; an answer row gives its shown choices joined by " | ". */
    List<String> chat() {
        List<String> texts = new ArrayList<>();
        for (View row : rows()) {
            texts.add(texts(row));
        }
        return texts;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            String text = texts(child);
            if (child.getVisibility() == View.VISIBLE && !text.isEmpty()) {
                parts.add(text);
            }
        }
        return String.join(" | ", parts);
    }

    View lastRow() {
        List<View> rows = rows();
        return rows.get(rows.size() - 1);
    }

    /** Taps choice n (1-based) of the last chat row and lets the delays that follow pass. */
    void answer(int n) {
        lastRow().findViewById(ANSWERS[n - 1]).performClick();
        idle(1500);
    }

    /** From the first choice to the guess row: every emotion taught in order. */
    void toGuess() {
        answer(1);
        for (int emotion = 1; emotion <= 4; emotion++) {
            answer(emotion);
        }
    }

    /** Guesses right, which leads to "Will you stay with me?". */
    void guessRight() {
        answer((int) manager().getVar("faceId"));
    }

    BlockManager manager() {
        return ReflectionHelpers.getField(activity, "manager");
    }

    /** What the analytics tracker logged, one hit a line. */
    List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.add(item.msg);
        }
        return hits;
    }

    int logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }
}
