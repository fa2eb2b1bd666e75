/*
 * A bound service that owns one AudioRecorder and reports on it through two message loops on the
 * main thread. Message 1 pushes a PlayerState built from the recorder to RecordingStateListeners;
 * message 2 hands the recorder's level to the single RecordingListener every 50 ms. Starting or
 * resuming the recorder starts the level loop, and pausing or finishing it stops the loop.
 * Notification actions arrive in onStartCommand and stop the recorder or toggle it between pause
 * and resume.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;

import com.evernote.util.DebugReport;
import recording.RecordingViewController;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecordingService extends Service
{
	protected static final Logger2 LOG = new Logger2( "AudioPlayerService", null );

	public interface RecordingStateListener
	{
		/**
		 * Returning false removes the listener after the current update.
		 */
		boolean onState( PlayerState state );
	}


	private final Set<RecordingStateListener> listeners = new HashSet<>();
	private final RecordingBinder binder = new RecordingBinder();
	/**
	 * Message 1 delivers state and then clears queued copies; message 2 delivers a level and
	 * schedules the next one.
	 */
	private final Handler handler = new Handler( Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage( @NonNull Message msg )
		{
			if( msg.what == 1 )
			{
				notifyListeners( RecordingService.this, buildState( RecordingService.this ) );
				handler.removeMessages( 1 );
			}
			else if( msg.what == 2 )
			{
				pushLevel( RecordingService.this );
			}
			return true;
		}
	} );
	private AudioRecorder recorder;
	private RecordingListener listener;

	public int getState()
	{
		// Reports 1 when there is no recorder, otherwise the recorder's own state value.
		return this.recorder == null ? 1 : recorder.getState();
	}

	/**
	 * Needs startRecording to have run first, since recorder is used without a null check.
	 */
	public void pauseRecording()
	{
		recorder.pause();
		postStateUpdate();
		handler.removeMessages( 2 );
	}

	public void resumeRecording()
	{
		recorder.resume();
		postStateUpdate();
		handler.sendEmptyMessage( 2 );
	}

	public void setListener( RecordingListener listener )
	{
		this.listener = listener;
	}

	public void startRecording( String targetFilePath, Runnable error, Runnable maxLengthReached, long maxLengthInMs ) throws IOException
	{
		// Any earlier recorder is replaced here; if start throws an IOException, no update is
		// posted and the level loop does not start.
		recorder = new AudioRecorder( error, maxLengthReached, maxLengthInMs );
		recorder.start( targetFilePath );
		AudioManager audioManager = ( AudioManager )this.getSystemService( Context.AUDIO_SERVICE );
		if( audioManager != null )
		{
			// Sets the music stream volume to its own current value, with flag 4.
			audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ), 4 );
		}
		else
		{
			LOG.error( "setStreamVolume - audioManager is null", null );
		}

		postStateUpdate();
		// Starts the 50 ms level loop; pauseRecording and finishRecording stop it.
		handler.sendEmptyMessage( 2 );
	}

	/**
	 * The recorder of the current recording (null before the first); the editor takes its file.
	 */
	public AudioRecorder getRecorder()
	{
		return recorder;
	}

	/**
	 * Stops the recorder, returns its file and ends the level loop; the recorder object stays in
	 * place for getRecorder.
	 */
	public File finishRecording()
	{
		File file = recorder.stop();
		postStateUpdate();
		handler.removeMessages( 2 );
		return file;
	}

	protected void postStateUpdate()
	{
		handler.sendEmptyMessage( 1 );
	}


	static PlayerState buildState( RecordingService s )
	{
		// The state shows playing only for recorder state 2; position and duration are always 0
		// and 100.
		return s.recorder == null
				? PlayerState.EMPTY
				:
				new PlayerState( "标题", s.recorder.getState() == 2, 0, 100 );
	}

	static void notifyListeners( RecordingService s, PlayerState state )
	{
		// Runs under the listener lock, so the iterator can remove listeners while it walks the
		// set.
		synchronized( s.listeners )
		{
			Iterator<RecordingStateListener> it = s.listeners.iterator();

			while( it.hasNext() )
			{
				RecordingStateListener stateListener = it.next();
				if( !stateListener.onState( state ) )
				{
					it.remove();
				}
			}
		}
	}

	static void pushLevel( RecordingService s )
	{
		// The level is read even with no listener, so the loop needs a recorder for as long as it
		// runs.
		double level = s.recorder.getLevel();
		if( s.listener != null )
		{
			( ( RecordingViewController )s.listener ).updateVolume( level );
		}
		// About 20 level updates per second until message 2 is removed.
		s.handler.sendEmptyMessageDelayed( MSG_PUSH_LEVEL, 50 );
	}

	@Nullable
	@Override
	public IBinder onBind( Intent intent )
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		if( handler != null )
		{
			handler.removeMessages( 1 );
			handler.removeMessages( 2 );
		}
		// The recorder is stopped only in state 2 or 3; with no recorder, getState returns 1 and
		// nothing is stopped.
		int state = getState();
		if( state == 2 || state == 3 )
		{
			recorder.stop();
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		int rv = super.onStartCommand( intent, flags, startId );
		if( intent == null || intent.getAction() == null )
		{
			LOG.warn( "onStartCommand()::Null intent received", null );
			return rv;
		}

		switch( intent.getAction() )
		{
			case "com.evernote.audio.STOP":
				// STOP before startRecording has no recorder to stop.
				if( recorder != null )
				{
					recorder.stop();
				}
				postStateUpdate();
				// Ends the level loop whether or not a recorder existed.
				handler.removeMessages( MSG_PUSH_LEVEL );
				break;
			case "com.evernote.audio.TOGGLE_PLAY":
				if( this.recorder != null )
				{
					// State 3 resumes and state 2 pauses; any other state, or no recorder, does
					// nothing.
					if( this.recorder.getState() == 3 )
					{
						this.recorder.resume();
						postStateUpdate();
						handler.sendEmptyMessage( MSG_PUSH_LEVEL );
					}
					else if( this.recorder.getState() == 2 )
					{
						this.recorder.pause();
						postStateUpdate();
						handler.removeMessages( MSG_PUSH_LEVEL );
					}
				}
				break;
			default:
				LOG.warn( "Unsupported action " + DebugReport.intentToString( intent ), null );
		}
		return rv;
	}

	/**
	 * Has the same value as the literal 2 that the other methods use for the level message.
	 */
	private static final int MSG_PUSH_LEVEL = 2;


	public class RecordingBinder extends Binder
	{
		public RecordingService getService()
		{
			return RecordingService.this;
		}
	}


	/**
	 * Declares no methods; pushLevel casts the registered listener to RecordingViewController to
	 * deliver levels.
	 */
	public interface RecordingListener
	{
	}
}
