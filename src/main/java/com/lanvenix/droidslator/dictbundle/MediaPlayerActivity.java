/*
 * Streams one fixed audio address through a single MediaPlayer that exists only while the radio is
 * connecting or playing. A button press creates the player and starts async preparation,
 * onPrepared starts playback, and completion, an error, a second press or onDestroy all go through
 * stop. stop releases the player, nulls the field and resets both labels, so the field's null
 * state alone decides whether the next press plays or stops.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * English radio: plays the news stream with the platform's MediaPlayer. One button starts and
 * stops it; the status line shows connecting, playing, stopped or the error.
 */
public class MediaPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String RADIO_URL = "http://vprbbc.streamguys.net:80/vprbbc24.mp3";

	private MediaPlayer mediaPlayer;
	private TextView statusText;
	private Button playBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player);
		statusText = (TextView) findViewById(R.id.radioStatusText);
		playBtn = (Button) findViewById(R.id.radioPlayBtn);
	}

	@Override
	protected void onDestroy() {
		stop(R.string.radio_stopped);
		super.onDestroy();
	}

	/** The button's onClick: play when stopped, otherwise stop. */
	public void onClickPlay(View v) {
		// A non-null player means connecting or playing, so this press is a stop.
		if (mediaPlayer != null) {
			stop(R.string.radio_stopped);
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(RADIO_URL);
			// Returns at once; playback begins only in onPrepared, so the status reads
			// "connecting" until then.
			mediaPlayer.prepareAsync();
			statusText.setText(R.string.radio_connecting);
			playBtn.setText(R.string.radio_stop);
		} catch (Exception e) {
			// Resets the labels and drops a half-built player first, so the error text written
			// next is the one left showing.
			stop(R.string.radio_stopped);
			statusText.setText(getString(R.string.radio_error, e.getMessage()));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		statusText.setText(R.string.radio_playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop(R.string.radio_stopped);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop(R.string.radio_stopped);
		// Written after stop, which had just set the stopped text, so the what/extra codes stay
		// visible; returning true marks the error handled.
		statusText.setText(getString(R.string.radio_error, what + "/" + extra));
		return true;
	}

	/**
	 * With no player it only resets the status and the button label, so it can be called from any
	 * state, including twice in a row.
	 */
	private void stop(int status) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		statusText.setText(status);
		playBtn.setText(R.string.radio_play);
	}
}
