package com.cyvafen.aihologram;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and prints what its screen shows; run by `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // The device's media decoder. Each sound lasts an hour: Robolectric doubles a looping
        // player's pending events on every loop.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        System.out.println("splash visible: " + visible(activity.findViewById(R.id.splash_screen)));
        System.out.println("menu visible: " + visible(activity.findViewById(R.id.menu_screen)));
        System.out.println("chooser visible: " + visible(activity.findViewById(R.id.choose_screen)));
        System.out.println("likes: " + (visible(activity.findViewById(R.id.likes))
                ? ((TextView) activity.findViewById(R.id.likesText)).getText() : "hidden"));
        ListView messages = activity.findViewById(R.id.messages);
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            System.out.println("chat: " + texts((View) messages.getAdapter().getItem(i)));
        }
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (visible(child) && texts(child).length() > 0) {
                all.append(all.length() > 0 ? " | " : "").append(texts(child));
            }
        }
        return all.toString();
    }
}
