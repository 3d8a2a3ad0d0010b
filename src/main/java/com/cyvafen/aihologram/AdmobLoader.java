/*
 * Loads a full-screen interstitial and a banner ad, both built with the test device ids from the
 * testersId array, and decides when each appears. Closing the interstitial reloads it, so a later
 * show call can find a fresh ad. With showOnStart, a retry loop shows the first interstitial that
 * finishes loading. Other shows, and the banner's visibility, depend on the enabled flag, which
 * starts false until setEnabled is called. onPause cancels any pending timed show.
 */
package com.cyvafen.aihologram;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader {
    private AdView adView;
    public InterstitialAd interstitial;

    /**
     * Gates showInterstitial and the banner's visibility; the startup loop in runAd does not check
     * it.
     */
    private boolean enabled = false;

    private Handler adShow = new Handler();
    /**
     * Startup loop: checks every 2000 ms and shows the interstitial once it is loaded, then stops
     * rescheduling itself.
     */
    private Runnable runAd = new Runnable() {
        @Override
        public void run() {
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    return;
                }
            }
            adShow.postDelayed(this, 2000);
        }
    };
    private Handler adShow2 = new Handler();
    /**
     * One-shot show for showInterstitial(delay): if the ad is not loaded when this runs, nothing
     * is shown and there is no retry.
     */
    private Runnable runAd2 = new Runnable() {
        @Override
        public void run() {
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }
    };


    public AdmobLoader(Context context, int ad_view_id, boolean showOnStart) {
        //Interstitial
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.banner_inter));

        AdRequest.Builder builder = new AdRequest.Builder();
        String[] testers = context.getResources().getStringArray(R.array.testersId);
        int i;
        for (i = 0; i < testers.length; i++)
            builder.addTestDevice(testers[i]);
        // Declared final so the close listener can reuse the same request for each reload.
        final AdRequest adRequest = builder.build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {

            }
        });
        interstitial.loadAd(adRequest);

        if (showOnStart) {
            // The first check runs 5000 ms after construction, then every 2000 ms until an ad is
            // shown.
            adShow.postDelayed(runAd, 5000);
        }

        // Requires context to be an Activity whose layout holds ad_view_id; any other Context type
        // fails this cast.
        adView = (AdView) ((Activity)context).findViewById(ad_view_id);

        AdRequest.Builder builderBanner = new AdRequest.Builder();
        for (i = 0; i < testers.length; i++)
            builderBanner.addTestDevice(testers[i]);
        AdRequest adRequestBanner = builderBanner.build();
        try {
            adView.loadAd(adRequestBanner);
        } catch (Exception e) {
        }

        // The banner loads but stays hidden until setEnabled(true).
        adView.setVisibility(View.INVISIBLE);
    }

    public void showInterstitial() {
        if (enabled) {
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }
    }

    public void showInterstitial(int delay) {
        if (enabled) {
            adShow2.postDelayed(runAd2, delay);
        }
    }

    public void onPause() {
        adShow.removeCallbacks(runAd);
        adShow2.removeCallbacks(runAd2);
    }

    public void setEnabled(boolean state) {
        enabled = state;

        if (enabled) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.INVISIBLE);
            onPause();
        }
    }
}
