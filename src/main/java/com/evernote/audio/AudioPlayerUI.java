/*
 * A playback bar that mirrors the pushed PlayerState and sends user actions to its
 * AudioController. onPlayerState shows or hides the bar, sets the seek bar range from the duration
 * in seconds, and swaps the play/pause icon. It stops returning true once no track is left, which
 * removes the bar from the service's listeners. The listeners set in onFinishInflate forward stop,
 * seek and toggle to the controller and keep the time labels in step with the seek bar. A
 * preference chooses whether the second label shows the total time or the time remaining.
 */
package com.evernote.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.widget.SvgImageView;
import com.obnevio.evertask.R;
import com.obnevio.library.Refreshable;

public class AudioPlayerUI extends LinearLayout implements AudioPlayerService.StateListener
{

	/**
	 * Set by the AudioController constructor; every click handler calls through it.
	 */
	protected AudioController controller;
	/**
	 * True while the user is not dragging the seek bar; pushed positions move the bar only then.
	 */
	protected boolean isTrackingTouch = true;

	private boolean showAnimation = true;
	private final Animation slideInAnimation;
	private final Animation slideOutAnimation;
	private TimeFormatter timeFormatter = TimeFormatter.of( 0 );
	/**
	 * Starts at -1, so the first state with a track always sets up the formatter and the seek bar
	 * range.
	 */
	private int duration = -1;
	private TextView timerText;
	private TextView totalTimeText;
	private SeekBar progressBar;
	private Refreshable uiCallback;
	private SvgImageView playPauseButton;


	public AudioPlayerUI( Context context )
	{
		this( context, null );
	}

	public AudioPlayerUI( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}

	public AudioPlayerUI( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		slideInAnimation = AnimationUtils.loadAnimation( context, R.anim.slide_in_top );
		slideOutAnimation = AnimationUtils.loadAnimation( context, R.anim.slide_out_top );
	}


	@Override
	public boolean onPlayerState( PlayerState state )
	{
		// With no track the bar hides and returns false, which removes it from the listeners; the
		// next startPlayback adds it back.
		if( !state.hasTrack )
		{
			setVisibility( View.GONE );
			if( uiCallback != null )
				uiCallback.refresh();
			return false;
		}
		setVisibility( View.VISIBLE );

		boolean isPlaying = state.playing;
		// Example: the first state with a duration of 185 replaces -1, builds a formatter for 185
		// and sets the seek bar max to 185.
		if( duration != state.duration )
		{
			duration = state.duration;
			timeFormatter = TimeFormatter.of( duration );
			progressBar.setMax( duration );
		}
		playPauseButton.setRawResourceId( isPlaying ? R.raw.btn_media_pause : R.raw.btn_media_play );
		// While a drag is in progress, pushed positions are ignored so they do not pull the thumb
		// away from the user.
		if( isTrackingTouch )
		{
			progressBar.setProgress( state.position );
		}
		return true;
	}


	private boolean countdownEnabled;

	protected void refreshTimePref()
	{
		if( !isInEditMode() )
			countdownEnabled = AppPreferences.mediaPlayerShowRemainingTime.get();
	}

	protected void updateTimeLabels()
	{
		final int progress = progressBar.getProgress();
		timerText.setText( timeFormatter.getTimeString( progress ) );
		if( countdownEnabled )
		{
			// In countdown mode the label gets progress minus duration: progress 30 of 185 passes
			// -155.
			totalTimeText.setText( timeFormatter.getTimeString( progress - duration ) );
		}
		else
		{
			totalTimeText.setText( timeFormatter.getTimeString( duration ) );
		}
	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if( !isInEditMode() )
		{
			countdownEnabled = AppPreferences.mediaPlayerShowRemainingTime.get();
		}
		timerText = ( TextView )findViewById( R.id.timer );
		progressBar = ( SeekBar )findViewById( R.id.progressbar );
		playPauseButton = ( SvgImageView )findViewById( R.id.btn_play_pause );
		totalTimeText = ( TextView )findViewById( R.id.timer_total );

		findViewById( R.id.stop_button ).setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				controller.stop2();
			}
		} );

		progressBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
			{
				updateTimeLabels();
			}

			@Override
			public void onStartTrackingTouch( SeekBar seekBar )
			{
				isTrackingTouch = false;
			}

			@Override
			public void onStopTrackingTouch( SeekBar seekBar )
			{
				isTrackingTouch = true;
				// The seek bar range is in seconds, which matches what seekTo2 expects.
				controller.seekTo2( seekBar.getProgress() );
			}
		} );
		playPauseButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Tracker.trackEvent( "internal_android_click", "AudioPlayer", "playPause", 0L );
				controller.togglePlay2();
			}
		} );
		totalTimeText.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Flips the stored preference, then reads it back and redraws both labels.
				AppPreferences.mediaPlayerShowRemainingTime.set( !AppPreferences.mediaPlayerShowRemainingTime.get() );
				refreshTimePref();
				updateTimeLabels();
			}
		} );

	}


	public void setShowAnimation( boolean showAnimation )
	{
		this.showAnimation = showAnimation;
	}

	public void setUiCallback( Refreshable uiCallback )
	{
		this.uiCallback = uiCallback;
	}

	@Override
	public void setVisibility( int visibility )
	{
		int oldVisibility = getVisibility();
		// The slide-out animation starts before the view hides and the slide-in after it shows,
		// and only on a real change of visibility.
		if( visibility == View.GONE && oldVisibility != View.GONE && showAnimation )
		{
			startAnimation( slideOutAnimation );
		}
		super.setVisibility( visibility );

		if( visibility == View.VISIBLE && oldVisibility != View.VISIBLE && showAnimation )
		{
			startAnimation( slideInAnimation );
		}
	}
}
