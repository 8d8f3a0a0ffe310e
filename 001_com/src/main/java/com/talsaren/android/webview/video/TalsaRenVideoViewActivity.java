/*
 * Full-screen splash that plays the raw clip in the orientation chosen by the extra, centred on a
 * black background, and finishes itself when playback ends or fails.
 */
package com.talsaren.android.webview.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.VideoView;

// Plays the logo clip (res/raw/com_talsaren_logo) once and closes
public class TalsaRenVideoViewActivity extends Activity {

	// boolean extra: true = portrait, false (default) = landscape
	public static final String KEY_SCREEN_ORIENTATION = "screen_orientation_vertical";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(getIntent().getBooleanExtra(KEY_SCREEN_ORIENTATION, false)
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
		// getIdentifier gives 0 when the clip is absent, which leaves a URI that cannot play, so
		// the error path closes the activity.
		int id = getResources().getIdentifier("com_talsaren_logo", "raw", getPackageName());
		// Both listeners are set before setVideoURI and start, so an immediate failure is still
		// caught.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Returning true marks the error as handled, so VideoView shows no error dialog and does
		// not also call the completion listener.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + id));
		videoView.start();
	}
}
