/*
 * Runs a single screen that animates a face made of two ImageSwitchers, one for eyes and one for
 * lips, whose drawables are re-picked at random by a Runnable that reposts itself on the
 * main-thread Handler. Button taps go through onClick to a menu and a chooser of three face sets.
 * Sets 2 and 3 stay locked until a rewarded UnityAds video finishes, and onVideoCompleted then
 * saves an unlock flag in this activity's SharedPreferences. Public methods such as SetFace,
 * SetRealFace, UpdateLikes and RestartGame let other code save or replay eye and lip index pairs
 * under the keys emo_0 to emo_3. Ads, analytics, sound and screenshot sharing are also wired from
 * here.
 */
package com.cyvafen.aihologram;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cyvafen.aihologram.Blocks.BlockManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.wazzapps.sendstatlib.SendStat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements ViewSwitcher.ViewFactory, View.OnClickListener, IUnityAdsListener {
	public static String LOG_TAG = "aihologram1";
	/**
	 * Set in onCreate and read by Share to report how long the app has been open. It is static, so
	 * it holds the time of the most recently created instance.
	 */
	public static long startTime=0;
	/**
	 * Counts only the ShowAd calls made with controlCount true, so every fourth counted call takes
	 * the other ad path.
	 */
	private int adCnt=0;
	/**
	 * Holds the face set selected in the chooser, from 1 to 3, or 0 when nothing is selected. Set
	 * by Choose and read by btn_check and SetFaceImages.
	 */
	private int choosed=0;
	private BlockManager manager=null;
	private SharedPreferences sPref;
	private ListView messages=null;
	private ImageView splash_face=null;
	private FrameLayout splash_screen=null;
	public ArrayList<Integer> trackedBlocks=new ArrayList<Integer>();
	private SendStat waStat;
	private AdmobLoader admobLoader;
	private Tracker mTracker;
	private MusicManager musicManager;
	public ArrayList<Integer> eyesList = new ArrayList<Integer>();
	public ArrayList<Integer> lipsList = new ArrayList<Integer>();
	/**
	 * Holds the face set waiting on a rewarded video, or 0 when the video was not started to
	 * unlock a face. onVideoCompleted uses this value to decide what the reward is.
	 */
	private int buyFace=0;
	/**
	 * Multiplies every face-change delay. SetRealFace sets it to 999, which stretches the next
	 * random change to between about 33 and 83 minutes. StartTraining and FaceGameEnd put it back
	 * to 1.
	 */
	private float koefSpeed=1f;
	private int eyesId=0;
	private int lipsId=0;
	private Random rnd=new Random();
	private Handler updateHandler=new Handler();
	private Runnable updateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// rnd.nextInt needs a non-empty list. Every branch of SetFaceImages refills both
			// lists, so neither list is ever empty.
			eyesId = rnd.nextInt( eyesList.size());
			eyes.setImageResource(eyesList.get(eyesId));
			lipsId = rnd.nextInt( lipsList.size());
			lips.setImageResource(lipsList.get(lipsId));
			// The next change is due after a random 2000 to 4999 ms, scaled by koefSpeed. With
			// koefSpeed 1 and nextInt returning 500, the delay is 2500 ms.
			updateHandler.postDelayed(updateRunnable, (long)((rnd.nextInt(3000)+2000)*koefSpeed));
		}
	};
	private ImageSwitcher eyes;
	private ImageSwitcher lips;
	private int likes = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		// Registers this activity as the IUnityAdsListener, so the onVideoCompleted and other
		// callbacks below arrive here.
		UnityAds.init(this, getString(R.string.unity_ads), this);
		UnityAds.changeActivity(this);
		try {

			// If an entry fails to parse, the exception is only printed and trackedBlocks keeps
			// the entries parsed before it.
			String[] trackedBlocksId = getResources().getStringArray(R.array.trackedBlocks);
			for (int i = 0; i < trackedBlocksId.length; i++)
				trackedBlocks.add(Integer.parseInt(trackedBlocksId[i]));
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// Must run before any findViewById call below, or those calls would find no views.
		setContentView(R.layout.activity_main);
		sPref = getPreferences(Activity.MODE_PRIVATE);
		mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		musicManager = new MusicManager(this);

		waStat = new SendStat(this);
		waStat.setLayout(R.id.inflate_layout);
		waStat.requestData();
		admobLoader = new AdmobLoader(this, R.id.adViewLayout, false);
		splash_screen=(FrameLayout)findViewById(R.id.splash_screen);
		splash_face=(ImageView)findViewById(R.id.splash_face);

		eyes = (ImageSwitcher) findViewById(R.id.eyes);
		Animation aniIn=AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		aniIn.setDuration(200);
		Animation aniOut=AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		aniOut.setDuration(200);
		eyes.setInAnimation(aniIn);
		eyes.setOutAnimation(aniOut);
		lips = (ImageSwitcher) findViewById(R.id.lips);
		lipsList.add(R.drawable.lips_01);
		lipsList.add(R.drawable.lips_02);
		lipsList.add(R.drawable.lips_03);
		lipsList.add(R.drawable.lips_04);
		lipsList.add(R.drawable.lips_05);
		lipsList.add(R.drawable.lips_06);
		eyesList.add(R.drawable.eyes_01);
		eyesList.add(R.drawable.eyes_02);
		eyesList.add(R.drawable.eyes_03);
		eyesList.add(R.drawable.eyes_04);
		eyesList.add(R.drawable.eyes_05);
		eyesList.add(R.drawable.eyes_06);
		eyesList.add(R.drawable.eyes_07);
		eyesList.add(R.drawable.eyes_08);
		eyesList.add(R.drawable.eyes_09);
		// setFactory makes each switcher call makeView for its two child views. It must come
		// before the first setImageResource, which the runnable does.
		eyes.setFactory(this);
		lips.setFactory(this);
		Animation aniIn2=AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		aniIn2.setDuration(200);
		Animation aniOut2=AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		aniOut2.setDuration(200);
		lips.setInAnimation(aniIn2);
		lips.setOutAnimation(aniOut2);
		// Posted only after both lists are filled, because the runnable indexes them. It runs on
		// the main looper once onCreate has returned.
		updateHandler.post(updateRunnable);
		manager=new BlockManager(this);
		messages=(ListView)findViewById(R.id.messages);
		messages.setAdapter(manager.getAdapter());
		InitGameState();
	}

	public void TrackEvent(String category, String action, String label, long value) {

		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
		}
	}
	/**
	 * With controlCount true, the fourth, eighth and later counted calls use waStat.showAD(0). The
	 * other counted calls, and every uncounted call, show the AdMob interstitial. For example,
	 * counted calls 1 to 3 give interstitials and call 4 goes to waStat.
	 */
	public void ShowAd(boolean controlCount){
		if (controlCount) {
			adCnt++;
			if (adCnt % 4 == 0)
				waStat.showAD(0);
			else
				admobLoader.showInterstitial();
		}else
			admobLoader.showInterstitial();
	}
	/**
	 * Shows the splash and the menu at once. The face image on the splash fades in linearly over
	 * 4000 ms. When that time is up, the whole splash fades out over 1000 ms and then becomes
	 * invisible. Also called from RestartGame.
	 */
	private void InitGameState()
	{
		splash_screen.setVisibility(View.VISIBLE);
		splash_face.setVisibility(View.VISIBLE);


		Handler splashHideHandler=new Handler();
		splashHideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlphaAnimation splashScreenAlphaAnimation=new AlphaAnimation(1.0f, .0f);
				splashScreenAlphaAnimation.setDuration(1000);
				splashScreenAlphaAnimation.setFillAfter(true);
				splashScreenAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Clears the filled-after fade, so the splash is hidden by its visibility
						// alone and does not stay at alpha 0 over the layout.
						splash_screen.clearAnimation();
						splash_screen.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				splash_screen.clearAnimation();
				splash_screen.startAnimation(splashScreenAlphaAnimation);
			}
		}, 4000);
		AlphaAnimation splashFaceAlphaAnimation=new AlphaAnimation(.0f, 1.0f);
		splashFaceAlphaAnimation.setDuration(4000);
		splashFaceAlphaAnimation.setFillAfter(true);
		splashFaceAlphaAnimation.setInterpolator(new LinearInterpolator());
		splashFaceAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		splash_face.clearAnimation();
		splash_face.startAnimation(splashFaceAlphaAnimation);
		messages.setVisibility(View.VISIBLE);
		SetAdmob(true);
		manager.setVar("banner", " =", 0);
		findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
	}

	/**
	 * Writes to the preferences of this activity with commit, which writes at once and blocks
	 * until it is done. Other keys are left as they are.
	 */
	public void setVar(String title, String value)
	{
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(title,value);
		ed.commit();
	}
	/**
	 * Returns "" when the key has never been set. The face unlock and emo checks rely on this.
	 */
	public String getVar(String title)
	{
		return sPref.getString(title, "");
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every view routed here, even for ids that no case handles.
		musicManager.PlaySound(MusicManager.CLICK_SND);
		switch(v.getId())
		{
			case R.id.btn_choose_1:
				Choose(1);
				break;
			case R.id.btn_choose_2:
				Choose(2);
				break;
			case R.id.btn_choose_3:
				Choose(3);
				break;
			case R.id.btn_close:
				findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
				break;
			case R.id.btn_check:
				// Confirming does nothing until a face set is selected, because Choose(0) on start
				// leaves choosed at 0.
				if (choosed>0) {
					findViewById(R.id.menu_screen).setVisibility(View.INVISIBLE);
					findViewById(R.id.choose_screen).setVisibility(View.INVISIBLE);
					SetFaceImages();
				}
				break;
			case R.id.btn_start: {
				findViewById(R.id.menu_screen).setVisibility(View.INVISIBLE);
				SetButtonsActive();
				// Choose(0) always passes the unlock check because 0 <= 1. It then falls into the
				// default case, which clears the selection and hides the confirm button.
				Choose(0);
				findViewById(R.id.choose_screen).setVisibility(View.VISIBLE);
				ShowAd(true);
				break;
			}
			case R.id.btn_more:

				try {
					// Opens a store search with a market: URI first. If no app can handle it,
					// ActivityNotFoundException sends the same search to the web store URL.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
				}
				break;
		}
	}

	/**
	 * Shows the lock image on face buttons 2 and 3 unless their face_unlocked flag is exactly "1".
	 * Face 1 is never locked.
	 */
	private void SetButtonsActive()
	{
		if (!getVar("face_unlocked_2").equals("1"))
			((ImageView)findViewById(R.id.btn_choose_2)).setImageResource(R.drawable.lock_video);
		else
			((ImageView)findViewById(R.id.btn_choose_2)).setImageResource(R.drawable.ic_face02);

		if (!getVar("face_unlocked_3").equals("1"))
			((ImageView)findViewById(R.id.btn_choose_3)).setImageResource(R.drawable.lock_video);
		else
			((ImageView)findViewById(R.id.btn_choose_3)).setImageResource(R.drawable.ic_face03);
	}
	private void Choose(int id)
	{
		// Ids 0 and 1 are always allowed. Ids 2 and 3 need a saved face_unlocked flag. Otherwise
		// the id is kept in buyFace and the offer dialog asks to watch a video.
		if (getVar("face_unlocked_"+id).equals("1") || id<=1) {
			findViewById(R.id.choosed_1).setVisibility(View.INVISIBLE);
			findViewById(R.id.choosed_2).setVisibility(View.INVISIBLE);
			findViewById(R.id.choosed_3).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_check).setVisibility(View.VISIBLE);
			choosed = id;
			switch (id) {
				case 1:
					findViewById(R.id.choosed_1).setVisibility(View.VISIBLE);
					break;
				case 2:
					findViewById(R.id.choosed_2).setVisibility(View.VISIBLE);
					break;
				case 3:
					findViewById(R.id.choosed_3).setVisibility(View.VISIBLE);
					break;
				default:
					choosed=0;
					findViewById(R.id.btn_check).setVisibility(View.INVISIBLE);
				break;
			}
		}else {
			buyFace=id;
			showOffer();
		}
	}
	/**
	 * Replaces the eye and lip drawable lists for the selected set, and swaps the background and
	 * hair visibility to match. Set 2 gets 6 lips and 9 eyes, set 3 gets 4 lips and 7 eyes, and
	 * any other value restores set 1. The runnable picks from the new lists on its next run.
	 */
	private void SetFaceImages()
	{
		switch (choosed)
		{
			case 2:
				lipsList.clear();
				lipsList.add(R.drawable.face_lips_01);
				lipsList.add(R.drawable.face_lips_02);
				lipsList.add(R.drawable.face_lips_03);
				lipsList.add(R.drawable.face_lips_04);
				lipsList.add(R.drawable.face_lips_05);
				lipsList.add(R.drawable.face_lips_06);
				eyesList.clear();
				eyesList.add(R.drawable.face_eyes_01);
				eyesList.add(R.drawable.face_eyes_02);
				eyesList.add(R.drawable.face_eyes_03);
				eyesList.add(R.drawable.face_eyes_04);
				eyesList.add(R.drawable.face_eyes_05);
				eyesList.add(R.drawable.face_eyes_06);
				eyesList.add(R.drawable.face_eyes_07);
				eyesList.add(R.drawable.face_eyes_08);
				eyesList.add(R.drawable.face_eyes_09);
				findViewById(R.id.hair).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.face_bg)).setImageResource(R.drawable.face2_face);
			break;
			case 3:
				lipsList.clear();
				lipsList.add(R.drawable.face_lips_01);
				lipsList.add(R.drawable.face_lips_02);
				lipsList.add(R.drawable.face_lips_03);
				lipsList.add(R.drawable.face_lips_04);
				eyesList.clear();
				eyesList.add(R.drawable.face_eyes_01);
				eyesList.add(R.drawable.face_eyes_02);
				eyesList.add(R.drawable.face_eyes_03);
				eyesList.add(R.drawable.face_eyes_04);
				eyesList.add(R.drawable.face_eyes_05);
				eyesList.add(R.drawable.face_eyes_06);
				eyesList.add(R.drawable.face_eyes_07);
				findViewById(R.id.hair).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.face_bg)).setImageResource(R.drawable.face3_face);
				break;
			default:
				lipsList.clear();
				lipsList.add(R.drawable.lips_01);
				lipsList.add(R.drawable.lips_02);
				lipsList.add(R.drawable.lips_03);
				lipsList.add(R.drawable.lips_04);
				lipsList.add(R.drawable.lips_05);
				lipsList.add(R.drawable.lips_06);
				eyesList.clear();
				eyesList.add(R.drawable.eyes_01);
				eyesList.add(R.drawable.eyes_02);
				eyesList.add(R.drawable.eyes_03);
				eyesList.add(R.drawable.eyes_04);
				eyesList.add(R.drawable.eyes_05);
				eyesList.add(R.drawable.eyes_06);
				eyesList.add(R.drawable.eyes_07);
				eyesList.add(R.drawable.eyes_08);
				eyesList.add(R.drawable.eyes_09);
				findViewById(R.id.hair).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.face_bg)).setImageResource(R.drawable.face_01);
			break;
		}

	}
	private void UnlockFace(int id)
	{
		// The saved flag outlives the activity, and SetButtonsActive redraws the locks at once.
		setVar("face_unlocked_" + id, "1");
		SetButtonsActive();
	}
	/**
	 * Clears the manager and shows the splash and menu again. UpdateLikes(0) hides the likes badge
	 * and resets the count, and ResetEmo wipes the saved expressions.
	 */
	public void RestartGame()
	{
		manager.clear();
		InitGameState();
		UpdateLikes(0);
		ResetEmo();
	}
	public void ResetEmo()
	{
		// Clears the four slots emo_0 to emo_3 that SetFace fills and StartTraining checks.
		for(int i=0; i<4; i++)
			setVar("emo_"+i, "");
	}
	@Override
	public void onBackPressed() {
		// While the menu is hidden, Back reopens the menu and does not leave the activity.
		if (findViewById(R.id.menu_screen).getVisibility()==View.INVISIBLE)
			findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
		else
			super.onBackPressed();
	}
	public void Share()
	{
		Log.d(LOG_TAG, "Share");
		// Turning the drawing cache on, copying it with createBitmap and then turning it off keeps
		// the bitmap valid after the cache is released.
		findViewById(R.id.faceview).setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(findViewById(R.id.faceview).getDrawingCache());
		findViewById(R.id.faceview).setDrawingCacheEnabled(false);
		// Saves into a folder named after LOG_TAG under the public Pictures directory. mkdirs
		// creates the folder if it does not exist yet.
		File shareDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/"+LOG_TAG+"/");
		shareDirectory.mkdirs();
		String fileName="s_"+System.currentTimeMillis()+".jpg";
		File imageFile = new File(shareDirectory, fileName);
		try {
			OutputStream fout = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
			fout.flush();
			fout.close();

			// Elapsed whole seconds since startTime, split into days, hours, minutes and seconds.
			// For example, 90061 s gives 1 day, 1 hour, 1 minute and 1 second.
			float time=(System.currentTimeMillis()-startTime)/1000;
			long days = (long) Math.floor(time / (24*3600f));
			long hours = (long) Math.floor((time / 3600f)-(24*days));
			long minutes = (long) Math.floor((time / 60f)-24*days*60-(60*hours));
			long seconds = (long) Math.floor(time-24*days*3600-(3600*hours)-(60*minutes));

			String stext= String.format(getString(R.string.share_text), days, hours, minutes, seconds);
			createShareIntent(Uri.fromFile(imageFile), stext+" "+getString(R.string.hash));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the saved JPEG and the caption through ACTION_SEND with a generic image type, so any
	 * app that accepts images may be offered.
	 */
	private void createShareIntent(Uri uri, String caption) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, caption);
		startActivity(share);
	}
	/**
	 * Slides the view out only if it is currently visible, and hides it once the animation ends.
	 */
	private void HideView(final View view) {
		if (view.getVisibility() == View.VISIBLE) {
			SlideOutDown(view, 500, new Runnable() {
				@Override
				public void run() {
					view.clearAnimation();
					view.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	/**
	 * Returns true when the call starts showing the view and false when it starts hiding it. If an
	 * animation is still running, the slide helpers ignore the call, but the return value still
	 * reflects the visibility before the call.
	 */
	private boolean ToggleView(final View view) {
		boolean shown = false;
		if (view.getVisibility() == View.VISIBLE) {
			SlideOutDown(view, 500, new Runnable() {
				@Override
				public void run() {
					view.clearAnimation();
					view.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			SlideInUp(view, 500, new Runnable() {
				@Override
				public void run() {
					view.clearAnimation();
				}
			});
			shown =true;
		}
		return shown;
	}
	private void SlideInUp(final View view, final int time, final Runnable callback) {
		// The tag works as a busy flag: a non-null tag means a slide is running, and a new slide
		// request is dropped. onAnimationEnd clears the tag before it runs the callback.
		if (view.getTag()==null) {
			// Starts one view-height below its place and moves up to it while fading in. fillAfter
			// keeps the final frame until the callback clears it.
			TranslateAnimation ta = new TranslateAnimation(0, 0, view.getHeight(), 0);
			ta.setDuration(time);
			ta.setFillAfter(true);
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(time);
			aa.setFillAfter(true);
			AnimationSet as = new AnimationSet(true);
			as.setDuration(time);
			as.setFillAfter(true);
			as.addAnimation(ta);
			as.addAnimation(aa);
			as.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The view is made visible when the animation starts, so a view that was
					// invisible can animate in.
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setTag(null);
					callback.run();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			view.setTag(1);
			view.clearAnimation();
			view.startAnimation(as);
		}
	}

	private void SlideOutDown(final View view, final int time, final Runnable callback) {
		if (view.getTag()==null) {
			// Mirrors SlideInUp: it moves down by one view height while fading out. The callback
			// is expected to set the final visibility.
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, view.getHeight());
			ta.setDuration(time);
			ta.setFillAfter(true);
			AlphaAnimation aa = new AlphaAnimation(1f, 0f);
			aa.setDuration(time);
			aa.setFillAfter(true);
			AnimationSet as = new AnimationSet(true);
			as.setDuration(time);
			as.setFillAfter(true);
			as.addAnimation(ta);
			as.addAnimation(aa);
			as.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setTag(null);
					callback.run();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			view.setTag(1);
			view.clearAnimation();
			view.startAnimation(as);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		admobLoader.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Points UnityAds at this activity again on every resume, as onCreate does at the start.
		UnityAds.changeActivity(this);
	}
	/**
	 * Asks whether to watch a video. Yes shows the rewardedVideoZone video if UnityAds can show
	 * one, and if UnityAds throws, a toast says the ad could not load. No closes the dialog. The
	 * face to unlock is the one Choose left in buyFace.
	 */
	private void showOffer() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						try {
							UnityAds.setZone("rewardedVideoZone", "vidos");
							if(UnityAds.canShow()) {
								UnityAds.show();
							}
						}
						catch (Exception e){
							Toast.makeText(MainActivity.this, getString(R.string.unable_load_ad), Toast.LENGTH_SHORT).show();
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(getString(R.string.unlock)).setPositiveButton(getString(R.string.yes), dialogClickListener)
				.setNegativeButton(getString(R.string.no), dialogClickListener).show();
	}

	/**
	 * Zeroes buyFace first, so a finished video gives the face-and-likes reward in
	 * onVideoCompleted and does not unlock a face. Exceptions are ignored.
	 */
	public void showVideoAd() {
		try {
			buyFace = 0;
			UnityAds.setZone("rewardedVideoZone", "vidos");
			if (UnityAds.canShow()) {
				UnityAds.show();
			}
		}
		catch (Exception e){}
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onVideoStarted() {

	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// A skipped video gives no reward. A finished one either shows face 0/3 with the likes
		// animation, or unlocks the pending face and clears buyFace.
		if (!skipped){
			if(buyFace==0)
			{
				setFace(0, 3);
				YoYo.with(Techniques.Landing).delay(1000).duration(1000).playOn(findViewById(R.id.likes));
			}
			else {
				UnlockFace(buyFace);
				buyFace = 0;
			}

		}
	}
	/**
	 * Shows a fixed eyes and lips pair and pushes the next random change 10 s away, or 9,990 s
	 * while koefSpeed is 999. The indices must fit the current lists. Index 3 for lips fits every
	 * set, since the shortest list has 4 entries.
	 */
	public void setFace(int eyesId, int lipsId)
	{
		// Removing the pending callback first means only one copy of the runnable is ever queued.
		updateHandler.removeCallbacks(updateRunnable);
		updateHandler.postDelayed(updateRunnable, (int)(10000*koefSpeed));
		this.eyesId=eyesId;
		this.lipsId=lipsId;
		eyes.setImageResource(eyesList.get(eyesId));
		lips.setImageResource(lipsList.get(lipsId));
	}
	@Override
	public void onFetchCompleted() {

	}

	@Override
	public void onFetchFailed() {

	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}


	/**
	 * Returns true as soon as one of the four emo slots is empty, and false once all four hold a
	 * face.
	 */
	public boolean StartTraining()
	{
		koefSpeed=1f;
		for (int i=0; i<4; i++)
			if (!IsSettedFace(i))
				return true;
		koefSpeed=1f;
		return false;
	}
	public boolean IsSettedFace(int emoId)
	{
		Log.d(LOG_TAG, "emo " + emoId + "=" + getVar("emo_" + emoId).equals(""));
		// A slot counts as set when its saved value is non-empty.
		return !getVar("emo_"+emoId).equals("");
	}
	public void SetFace(int emoId)
	{
		// Saves the pair currently on screen as "eyes_lips", for example "4_2", so SetRealFace can
		// replay it later.
		setVar("emo_"+emoId, eyesId+"_"+lipsId);
	}
	public void SetRealFace()
	{
		// Freezes the random animation for the rest of this round. FaceGameEnd or StartTraining
		// restores the speed.
		koefSpeed=999;
		// emoId covers the four emo slots 0..3, while faceId is reported as 1..4.
		int emoId = rnd.nextInt(4);
		manager.setVar("faceId", " =", (emoId+1));
		// Stored values have the form "eyes_lips", for example "4_2". An unset slot holds "",
		// which splits into one element, so the length check skips it. Indices saved under another
		// face set wrap round the current lists, which may be shorter.
		String[] indices=getVar("emo_"+emoId).split("_");
		if (indices.length>1) {
			Log.d(LOG_TAG, "id="+emoId+","+indices[0]+","+indices[1]);
			setFace(Integer.parseInt(indices[0]) % eyesList.size(), Integer.parseInt(indices[1]) % lipsList.size());
		}
	}
	public void FaceGameEnd()
	{
		// The restored speed applies from the next time the runnable or setFace is scheduled. A
		// delay already queued under 999 still runs to its end.
		koefSpeed=1f;
	}
	public void UpdateLikes(int value)
	{

		// A positive value updates the counter text. Only the change from zero shows and lands the
		// badge, and every positive update also resets the face to 0/3. Zero or below shrinks the
		// badge away in 5 ms.
		if (value>0) {
			((TextView) findViewById(R.id.likesText)).setText(value+"");
			if(likes==0)
			{
				findViewById(R.id.likes).setVisibility(View.VISIBLE);
				YoYo.with(Techniques.Landing).duration(1000).playOn(findViewById(R.id.likes));
			}
			setFace(0, 3);
		}
		else
		{
			YoYo.with(Techniques.ZoomOut).duration(5).playOn(findViewById(R.id.likes));
		}
		likes=value;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the queued runnable stops it from touching the switchers after the activity is
		// gone.
		updateHandler.removeCallbacks(updateRunnable);
		manager.Release();
		musicManager.Release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Actions with ADs
	 **/

	public void SetAdmob(boolean state){
		// true turns ads on and reserves room for the banner at the bottom of the window. The log
		// prints NO for true, so it reports whether ads were purchased, not whether they are
		// shown.
		admobLoader.setEnabled(state);
		setMarginToWindow(state);
		Log.d(LOG_TAG, "Set AD purchased: "+(state?"NO":"YES"));
	}
	public void setMarginToWindow(boolean state) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.allWindow).getLayoutParams();
		// The margin equals the ad_size dimension, so the banner does not cover the main window.
		// With ads off the margin is 0.
		if (state)
			lp.bottomMargin = (int) getResources().getDimension(R.dimen.ad_size);
		else
			lp.bottomMargin = 0;
		findViewById(R.id.allWindow).setLayoutParams(lp);
	}

}
