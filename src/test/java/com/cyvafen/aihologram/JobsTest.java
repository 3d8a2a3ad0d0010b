/*
 * Drives each user-facing job of the app under Robolectric, each test starting from the fresh
 * activity that AppDriver's setup opens. Tests act through taps, chosen answers and idle time on
 * the main looper. They then read back view visibility, drawable resources, chat rows, stored
 * variables, counts of log tags and started intents. Timing matters: answer waits 1500 ms so
 * delayed chat lines can land, and several tests idle for seconds so the face animations run. Some
 * private fields are read by name through reflection (manager, musicManager, koefSpeed, music,
 * sounds), so renaming them breaks these tests.
 */
package com.cyvafen.aihologram;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, each from its start. */
public class JobsTest extends AppDriver {
    @Test
    public void startShowsMenuBannerChangingFaceAndFirstLines() {
        // A second start, held before its window shows: the splash's animations have not run.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // The second activity is built without visible(), so its splash is still up; calling
        // visible() hides it, while the test's own activity from setup already shows it hidden.
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.splash_screen).getVisibility());
        again.visible();
        assertEquals(View.INVISIBLE, again.get().findViewById(R.id.splash_screen).getVisibility());
        assertFalse(visible(R.id.splash_screen));
        assertTrue(visible(R.id.menu_screen));
        assertTrue(visible(R.id.adViewLayout));
        // The banner's height is kept free as the whole window's bottom margin, so the margin must
        // equal the ad_size dimension cast to int.
        int margin = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.allWindow).getLayoutParams()).bottomMargin;
        assertEquals((int) activity.getResources().getDimension(R.dimen.ad_size), margin);
        assertEquals(Arrays.asList("Hello! I am your hologram.", "Can you see my face?", "Yes, I can see you | Not really"), chat());
        Set<Integer> eyes = new HashSet<>();
        // Ten samples 5 s apart: the eyes frame must change at least once and only ever show
        // frames taken from eyesList.
        for (int tick = 0; tick < 10; tick++) {
            eyes.add(shownImage(R.id.eyes));
            idle(5000);
        }
        assertTrue(eyes.size() > 1 && activity.eyesList.containsAll(eyes));
        // Once both are closed, neither the face, the chat's poll nor the music runs on.
        again.pause().stop().destroy();
        controller.pause().stop().destroy();
        idle(20000);
        // A zero next-task time means nothing is left queued on the main looper, so any post or
        // animation still scheduled after destroy makes this check fail.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void menuStartShowsLockedChooserAndAnInterstitial() {
        // A single start logs one interstitial and nothing under SendStat, so the first counted ad
        // is not the cross-promo.
        click(R.id.btn_start);
        assertFalse(visible(R.id.menu_screen));
        assertTrue(visible(R.id.choose_screen));
        assertEquals(R.drawable.lock_video, image(activity.findViewById(R.id.btn_choose_2)));
        assertFalse(visible(R.id.choosed_1) || visible(R.id.choosed_2) || visible(R.id.choosed_3) || visible(R.id.btn_check));
        assertEquals(1, logged("InterstitialAd"));
        assertEquals(0, logged("SendStat"));
    }

    @Test
    public void chosenFaceOneIsApplied() {
        click(R.id.btn_start);
        // performClick fires even on a hidden button, so this checks that confirming with no face
        // chosen leaves the chooser on screen.
        click(R.id.btn_check);
        assertTrue(visible(R.id.choose_screen));
        click(R.id.btn_choose_1);
        assertTrue(visible(R.id.choosed_1) && visible(R.id.btn_check));
        click(R.id.btn_check);
        assertFalse(visible(R.id.menu_screen) || visible(R.id.choose_screen));
        assertTrue(visible(R.id.hair));
        // Face one keeps the hair view and is expected to use face_01 as background, with eyes_01
        // as the first eyes frame.
        assertEquals(R.drawable.face_01, image(activity.findViewById(R.id.face_bg)));
        assertEquals(R.drawable.eyes_01, (int) activity.eyesList.get(0));
    }

    @Test
    public void watchedVideoUnlocksTheOfferedFace() {
        click(R.id.btn_start);
        click(R.id.btn_choose_2);
        // Tapping a locked face opens an offer dialog; accepting it must unlock only the offered
        // face: face_unlocked_2 becomes "1", face_unlocked_3 stays "" and the button swaps its
        // lock image for the face icon.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.unlock), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("1", activity.getVar("face_unlocked_2"));
        assertEquals("", activity.getVar("face_unlocked_3"));
        assertEquals(R.drawable.ic_face02, image(activity.findViewById(R.id.btn_choose_2)));
    }

    @Test
    public void unlockedFaceTwoSwapsFramesHairAndBackground() {
        // Storing the unlock before the start click lets face 2 be chosen with no offer dialog.
        activity.setVar("face_unlocked_2", "1");
        click(R.id.btn_start);
        click(R.id.btn_choose_2);
        click(R.id.btn_check);
        assertFalse(visible(R.id.hair));
        assertEquals(R.drawable.face2_face, image(activity.findViewById(R.id.face_bg)));
        assertEquals(R.drawable.face_eyes_01, (int) activity.eyesList.get(0));
        assertEquals(R.drawable.face_lips_01, (int) activity.lipsList.get(0));
        // After 5 s the lips switcher must show one of face 2's lip frames, so the lip animation
        // uses the swapped list.
        idle(5000);
        assertTrue(activity.lipsList.contains(shownImage(R.id.lips)));
    }

    @Test
    public void closeAndBackShowTheMenu() {
        click(R.id.btn_start);
        click(R.id.btn_close);
        assertTrue(visible(R.id.menu_screen));
        click(R.id.btn_start);
        // Back from the chooser returns to the menu without finishing; a second back, on the menu,
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(visible(R.id.menu_screen));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesOpensTheMarketOrElseTheWeb() {
        click(R.id.btn_more);
        assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), shadowOf(activity).getNextStartedActivity().getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The first click started the market intent; once only the web URI has a resolver and
        // activity checking is on, the market intent cannot start, so the app is expected to fall
        // back to the web address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.btn_more);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void chatShowsDelayedLinesChoicesAndBranches() {
        assertEquals(Arrays.asList("Hello! I am your hologram.", "Can you see my face?", "Yes, I can see you | Not really"), chat());
        answer(1);
        assertEquals(View.GONE, rows().get(2).findViewById(R.id.active).getVisibility());
        assertEquals("Great, then we can talk.", chat().get(3));
        assertEquals("You are my friend now.", chat().get(4));
        // This tap is made by hand so the delay can be split: after 900 ms no new line has landed,
        // after 1500 ms in all it has, so the next line's delay lies between the two.
        int shown = chat().size();
        lastRow().findViewById(R.id.answer_1).performClick();
        idle(900);
        assertEquals(shown, chat().size());
        idle(600);
        assertEquals("I will remember that face.", chat().get(shown));
    }

    @Test
    public void reopeningReplaysHistoryAndGoesOn() {
        // open() builds a new activity over the same stored history; after 100 ms the replayed
        // chat must match the old one row for row, with the answered row done and the likes count
        // restored as "1".
        answer(2);
        List<String> before = chat();
        activity = open();
        idle(100);
        assertEquals(before, chat());
        assertEquals(View.GONE, rows().get(2).findViewById(R.id.active).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.likesText)).getText().toString());
        answer(1);
        assertEquals("I will remember that face.", chat().get(before.size()));
    }

    @Test
    public void likeActionShowsBadgeAndSmile() {
        assertFalse(visible(R.id.likes));
        answer(1);
        assertTrue(visible(R.id.likes));
        assertEquals("1", ((TextView) activity.findViewById(R.id.likesText)).getText().toString());
        // A like is expected to put the frame at index 3 of lipsList on the lips switcher.
        assertEquals((int) activity.lipsList.get(3), shownImage(R.id.lips));
    }

    @Test
    public void trainingStoresFourFacesThenTheGuessIsJudged() {
        answer(1);
        assertEquals("Happy | Sad | Angry | Surprised", chat().get(chat().size() - 1));
        answer(1);
        assertEquals("Sad | Angry | Surprised", chat().get(chat().size() - 1));
        // Answer buttons keep their slots: once Happy is taught its button is hidden, so Sad stays
        // answer_2, and answers 2, 3 and 4 teach the rest in order.
        answer(2);
        answer(3);
        answer(4);
        for (int emotion = 0; emotion < 4; emotion++) {
            // Each taught emotion is stored under emo_0 to emo_3 as two digits joined by "_", the
            // first being an eyesList index.
            assertTrue(activity.getVar("emo_" + emotion).matches("\\d_\\d"));
        }
        assertTrue(chat().contains("Guess which emotion I show now."));
        // faceId is 1-based, so the guess must show the eyes stored for emotion faceId - 1 and
        // keep them through 30 s, meaning the idle eye change does not run during the guess.
        int faceId = (int) manager().getVar("faceId");
        String[] shown = activity.getVar("emo_" + (faceId - 1)).split("_");
        assertEquals((int) activity.eyesList.get(Integer.parseInt(shown[0])), shownImage(R.id.eyes));
        idle(30000);
        assertEquals((int) activity.eyesList.get(Integer.parseInt(shown[0])), shownImage(R.id.eyes));
        // faceId % 4 + 1 always picks another choice, e.g. faceId 4 gives 1 and faceId 2 gives 3,
        // so this guess is wrong and koefSpeed is expected to stay at 1.
        answer(faceId % 4 + 1);
        assertTrue(chat().contains("Wrong!"));
        assertFalse(chat().contains("Right!"));
        assertEquals(1f, ReflectionHelpers.getField(activity, "koefSpeed"), 0f);
    }

    @Test
    public void scriptVideoPlaysSmileAndRemoveAdDropsTheBanner() {
        assertTrue(visible(R.id.adViewLayout));
        // A distinct frame in lipsList slot 3 shows that the smile comes from that slot; the same
        // answer also removes the banner and sets the window's bottom margin to 0.
        activity.lipsList.set(3, R.drawable.face_lips_06);
        answer(1);
        assertEquals(R.drawable.face_lips_06, shownImage(R.id.lips));
        assertFalse(visible(R.id.adViewLayout));
        assertEquals(0, ((RelativeLayout.LayoutParams) activity.findViewById(R.id.allWindow).getLayoutParams()).bottomMargin);
    }

    @Test
    public void shareWritesJpegAndSendsTimeAndHashtag() {
        // The right guess runs the share step: exactly one .jpg in the Pictures folder named after
        // LOG_TAG, sent with ACTION_SEND, its text ending in the hashtag and, so soon after start,
        // naming 0 days.
        toGuess();
        guessRight();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.LOG_TAG);
        assertEquals(1, folder.listFiles().length);
        assertTrue(folder.listFiles()[0].getName().endsWith(".jpg"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(folder.listFiles()[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" #aihologram"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("0 days"));
    }

    @Test
    public void checkpointRollsBackToTheLastChoiceOnce() {
        toGuess();
        guessRight();
        List<String> before = chat();
        // Answer 2 on the stay question leads to a checkpoint that takes back what it added: the
        // row count is as before, the Yes | No row is active again and canLoadCheckPoint is "0",
        // so the second try goes on with answer 1.
        answer(2);
        assertEquals(before.size(), chat().size());
        assertEquals("Yes | No", chat().get(chat().size() - 1));
        assertEquals(View.VISIBLE, lastRow().findViewById(R.id.active).getVisibility());
        assertEquals("0", activity.getVar("canLoadCheckPoint"));
        answer(1);
        assertEquals("I am happy you stay.", chat().get(before.size()));
    }

    @Test
    public void restartClearsEverythingAndBeginsAgain() {
        toGuess();
        guessRight();
        answer(1);
        // No idle follows this tap, so the chat holds only the restart's first line, with splash
        // and menu up and face 0 unset; after 6 s the first three rows are back and like is 0.
        lastRow().findViewById(R.id.answer_1).performClick();
        assertEquals(Arrays.asList("Hello! I am your hologram."), chat());
        assertTrue(visible(R.id.splash_screen) && visible(R.id.menu_screen));
        assertFalse(activity.IsSettedFace(0));
        idle(6000);
        assertEquals(3, chat().size());
        assertEquals(0f, manager().getVar("like"), 0f);
    }

    @Test
    public void endOfScriptSendsWin() {
        toGuess();
        guessRight();
        // Answers 1 then 2 reach the script's last line, whose end is expected to log a Win hit.
        answer(1);
        answer(2);
        assertEquals("Goodbye!", chat().get(chat().size() - 1));
        assertTrue(hits().stream().anyMatch(hit -> hit.contains("action=Win,")));
    }

    @Test
    public void analyticsGetsTrackedBlocksAndSettings() {
        // Start alone must log a hit for block 1 and both sound settings, each 0 as stored at
        // first.
        assertTrue(hits().stream().anyMatch(hit -> hit.contains("label=AtBlock_1,")));
        assertTrue(hits().stream().anyMatch(hit -> hit.contains("action=Sounds, label=Set=0")));
        assertTrue(hits().stream().anyMatch(hit -> hit.contains("action=Music, label=Set=0")));
    }

    @Test
    public void musicLoopsAndClicksFollowTheStoredSettings() {
        // Reads MusicManager's private players by field name; with music stored off the theme
        // still plays and loops at volume 0, and a click plays no sound.
        MusicManager music = ReflectionHelpers.getField(activity, "musicManager");
        HashMap<String, MediaPlayer> themes = ReflectionHelpers.getField(music, "music");
        HashMap<String, MediaPlayer> sounds = ReflectionHelpers.getField(music, "sounds");
        MediaPlayer theme = themes.get(MusicManager.THEME);
        MediaPlayer clickSound = sounds.get(MusicManager.CLICK_SND);
        assertTrue(theme.isPlaying() && theme.isLooping());
        assertEquals(0f, shadowOf(theme).getLeftVolume(), 0f);
        click(R.id.btn_more);
        assertFalse(clickSound.isPlaying());
        // Each toggle flips and stores its setting: music on raises the theme to volume 1, and
        // sounds on make the next click play at volume 1.
        music.ToggleMusic();
        music.ToggleSounds();
        assertEquals("1", activity.getVar("isMusicEnabled"));
        assertEquals(1f, shadowOf(theme).getLeftVolume(), 0f);
        click(R.id.btn_more);
        assertTrue(clickSound.isPlaying());
        assertEquals(1f, shadowOf(clickSound).getLeftVolume(), 0f);
        // Turning sounds off stores "0" and lowers the click player's volume to 0; the test does
        // not require it to stop.
        music.ToggleSounds();
        assertEquals("0", activity.getVar("isSoundsEnabled"));
        assertEquals(0f, shadowOf(clickSound).getLeftVolume(), 0f);
    }
}
