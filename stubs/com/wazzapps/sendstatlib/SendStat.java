// Stand-in for the publisher's cross-promo SDK, which can't be had here: logs the ad it would show.
package com.wazzapps.sendstatlib;

import android.app.Activity;
import android.util.Log;

public class SendStat {
    private int layoutId;

    public SendStat(Activity activity) {
    }

    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public void requestData() {
    }

    public void showAD(int type) {
        Log.d("SendStat", "showAD " + type + " in " + layoutId);
    }
}
