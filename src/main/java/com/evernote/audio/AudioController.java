/*
 * Connects an AudioPlayerUI to an AudioPlayerService bound on demand, and registers itself back on
 * the UI so the UI's buttons reach it. play binds the service on its first call and starts
 * playback once the binder arrives. Later calls to play go straight to the service. The pause,
 * resume, seek and toggle methods do nothing while no service is bound; otherwise they drive the
 * service's MediaPlayer and ask it to post a state update. stop2 shuts the service down and drops
 * the binding.
 */
package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import logging.Logger2;

public class AudioController
{
	protected static final Logger2 LOG = new Logger2( "AudioController", null );

	private final AudioPlayerUI ui;
	private final boolean persistent;

	/**
	 * Holds the last value returned by togglePlayback, which is whether audio was playing before
	 * that toggle; onUiResume2 restarts the player only when it is false.
	 */
	private boolean wasPlaying;
	protected AudioPlayerService service;
	private ServiceConnection connection;
	private Context boundContext;

	public AudioController( AudioPlayerUI ui, boolean persistent )
	{
		this.ui = ui;
		this.persistent = persistent;
		ui.controller = this;
	}

	/**
	 * Logs and returns false while no service is bound, which turns each control method into a
	 * no-op until the connection delivers one.
	 */
	private boolean hasService( String caller )
	{
		if( service == null )
		{
			LOG.warn( caller + " called while service is null", null );
		}
		return service != null;
	}

	/**
	 * Clears service along with the binding, so hasService reports false afterwards.
	 */
	private void unbind()
	{
		if( connection != null )
		{
			boundContext.unbindService( connection );
			connection = null;
			boundContext = null;
			service = null;
		}
	}

	public void onUiResume2()
	{
		if( hasService( "onUiResume()" ) && !wasPlaying )
		{
			if( service.hasMediaPlayer( "resume()" ) )
			{
				service.mediaPlayer.start();
			}
			service.postStateUpdate();
		}
	}

	public void onUiPause()
	{
		if( hasService( "pause()" ) )
		{
			if( service.hasMediaPlayer( "pause()" ) )
			{
				service.mediaPlayer.pause();
			}
			service.postStateUpdate();
		}
	}

	public void play( Context context, final Uri uri, final String title )
	{
		if( service == null )
		{
			LOG.debug( "Starting service", null );
			// A connection can remain after the service disconnected, leaving service null; it is
			// released before a new binding replaces it.
			unbind();
			boundContext = context;
			context.bindService(
					new Intent( context, AudioPlayerService.class ),
					connection = new ServiceConnection()
					{
						@Override
						public void onServiceConnected( ComponentName name, IBinder service )
						{
							AudioController.this.service = ( ( AudioPlayerService.ServiceBinder )service ).getService();
							// Playback cannot start until the binder arrives, so the uri and title
							// are captured by this callback.
							startPlayback( uri, title );
						}

						@Override
						public void onServiceDisconnected( ComponentName name )
						{
							AudioController.this.service = null;
						}
					},
					Context.BIND_AUTO_CREATE
			);
		}
		else
		{
			startPlayback( uri, title );
		}
	}

	protected void startPlayback( Uri uri, String title )
	{
		LOG.debug( "Playing audio source: " + uri, null );
		service.addListener( ui );
		service.startPlayback( uri, title, persistent );
	}

	void seekTo2( int timeInSeconds )
	{
		if( hasService( "seekTo()" ) )
		{
			if( service.hasMediaPlayer( "seekTo()" ) )
			{
			// The UI works in seconds and MediaPlayer in milliseconds: 90 becomes 90000.
			service.mediaPlayer.seekTo( timeInSeconds * 1000 );
			}
			service.postStateUpdate();
		}
	}

	public void stop2()
	{
		if( hasService( "stop()" ) )
		{
			service.shutdown();
		}
		// Runs even when no service is bound, so a binding that has not yet connected is also
		// dropped.
		unbind();
	}

	void togglePlay2()
	{
		if( hasService( "togglePlay()" ) )
		{
			wasPlaying = service.togglePlayback();
		}
	}
}
