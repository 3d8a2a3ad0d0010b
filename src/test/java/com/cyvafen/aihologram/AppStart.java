package com.cyvafen.aihologram;

import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app under Robolectric and prints what its screen shows; run by `mvn -q test -Dtest=AppStart`.
 */
public class AppStart extends AppDriver {
    @Test
    public void show() {
        idle(6000);
        System.out.println("splash visible: " + visible(R.id.splash_screen));
        System.out.println("menu visible: " + visible(R.id.menu_screen));
        System.out.println("chooser visible: " + visible(R.id.choose_screen));
        System.out.println("likes: " + (visible(R.id.likes)
                ? ((TextView) activity.findViewById(R.id.likesText)).getText() : "hidden"));
        for (String row : chat()) {
            System.out.println("chat: " + row);
        }
    }
}
