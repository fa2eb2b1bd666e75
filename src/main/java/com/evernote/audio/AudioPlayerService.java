/*
 * Plays one audio uri at a time through a MediaPlayer, and pushes periodic PlayerState snapshots
 * to registered listeners on the main thread. startPlayback releases the old player, takes audio
 * focus and prepares the new player on a worker thread. A generation counter, guarded by the
 * service lock, lets a worker whose request has been superseded discard its player. State updates
 * are coalesced into message 1, which reschedules itself every second while audio plays. Audio
 * focus changes, notification actions sent through onStartCommand, and completion or error
 * callbacks all end in pause, resume or shutdown.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import app.contract.LazyValue;

import logging.Logger2;

import com.evernote.util.DebugReport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AudioPlayerService extends Service implements Handler.Callback, AudioManager.OnAudioFocusChangeListener
{
	protected static final Logger2 LOG = new Logger2( "AudioPlayerService", null );

	public interface StateListener
	{
		/**
		 * Returning false removes the listener from the set right after this update.
		 */
		boolean onPlayerState( PlayerState state );
	}


	/**
	 * Bound to the main looper, so handleMessage and every listener run on the main thread,
	 * whichever thread posts the message.
	 */
	private final Handler handler = new Handler( Looper.getMainLooper(), this );
	private final Set<StateListener> listeners = new HashSet<>();
	private final ServiceBinder binder = new ServiceBinder();
	protected final PlayerListener playerListener = new PlayerListener();
	/**
	 * Built on first use, only when a playback asks for a notification; the same instance is added
	 * again on later plays.
	 */
	private final LazyValue<StateListener> notificationHolder = new LazyValue<StateListener>()
	{
		@Override
		protected StateListener create()
		{
			return new PlaybackNotification( AudioPlayerService.this );
		}
	};

	/**
	 * Written by the worker thread and read on the main thread.
	 */
	protected volatile MediaPlayer mediaPlayer;
	protected String title;
	// Bumped on every release so a worker that is still preparing can tell it has been superseded.
	private int playerGeneration;

	boolean hasMediaPlayer( String caller )
	{
		if( mediaPlayer == null )
		{
			LOG.warn( caller + " called with a null media player", null );
		}
		return mediaPlayer != null;
	}


	public void startPlayback( final Uri uri, final String title, boolean notify )
	{
		final int generation;
		// The release and the capture of the generation happen under the same lock as the worker's
		// check. Example: two quick calls capture 6 and 7; the first worker then sees 6 != 7 and
		// releases its player.
		synchronized( this )
		{
			releasePlayer();
			generation = playerGeneration;
		}
		AudioManager am = ( AudioManager )getSystemService( AUDIO_SERVICE );
		if( am.requestAudioFocus( this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN ) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
		{
			LOG.error( "Failed to gain audio focus", null );
			// The old player is already released here, so a refused focus request leaves the
			// service with no player.
			return;
		}

		if( notify )
		{
			StateListener notifier = notificationHolder.get();
			synchronized( listeners )
			{
				listeners.add( notifier );
			}
		}

		// set up and start the player on a worker thread
		new Thread()
		{
			@Override
			public void run()
			{
				MediaPlayer player = null;
				try
				{
					// prepare() blocks until the source is ready, which is why the player is set
					// up off the main thread.
					player = new MediaPlayer();
					player.setWakeMode( AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK );
					player.setOnInfoListener( playerListener );
					player.setOnCompletionListener( playerListener );
					player.setOnErrorListener( playerListener );
					player.setDataSource( AudioPlayerService.this, uri );
					player.prepare();
					synchronized( AudioPlayerService.this )
					{
						if( generation != playerGeneration )
						{
							player.release();
							return;
						}
						player.start();
						mediaPlayer = player;
						AudioPlayerService.this.title = title;
					}
					// Posting from the worker is allowed because the handler delivers the update
					// on the main thread.
					postStateUpdate();
				}
				catch( Exception e )
				{
					LOG.error( "Failed to create player for " + uri, e );
					if( player != null )
					{
						player.release();
					}
					// Listeners still get a fresh snapshot when creation fails.
					postStateUpdate();
				}
			}
		}.start();
	}


	public void addListener( StateListener listener )
	{
		synchronized( listeners )
		{
			listeners.add( listener );
		}
	}

	/**
	 * The state posted here is taken after the release, so listeners receive EMPTY; the
	 * notification then leaves the foreground and removes itself.
	 */
	public void shutdown()
	{
		releasePlayer();
		postStateUpdate();
		AudioManager am = ( AudioManager )getSystemService( AUDIO_SERVICE );
		am.abandonAudioFocus( this );
		stopSelf();

	}

	/**
	 * The generation is bumped even when no player exists, so any prepare still in progress is
	 * invalidated.
	 */
	public synchronized void releasePlayer()
	{
		if( mediaPlayer != null )
		{
			try
			{
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			catch( Exception e )
			{
				LOG.error( "Failed to stop playback", e );
			}
		}
		mediaPlayer = null;
		playerGeneration++;
	}

	/**
	 * Returns the playing state from before the toggle, or false when no player exists.
	 */
	public boolean togglePlayback()
	{
		if( hasMediaPlayer( "togglePlay()" ) )
		{
			boolean wasPlaying = mediaPlayer.isPlaying();
			if( wasPlaying )
			{
				mediaPlayer.pause();
			}
			else
			{
				mediaPlayer.start();
			}
			postStateUpdate();
			return wasPlaying;
		}
		return false;
	}

	/**
	 * Callers may post freely; handleMessage collapses any queued duplicates into one delivery.
	 */
	protected void postStateUpdate()
	{
		handler.sendEmptyMessage( 1 );
	}

	@Override
	public boolean handleMessage( Message msg )
	{
		switch( msg.what )
		{
			case 1:
				// Removes queued copies, including the scheduled one-second tick, so a burst of
				// posts yields one snapshot and at most one pending tick.
				handler.removeMessages( 1 );
				// Milliseconds are cut down to whole seconds by integer division: 61500 becomes
				// 61.
				PlayerState stateSnapshot = mediaPlayer == null ?
						PlayerState.EMPTY :
						new PlayerState(
								title,
								mediaPlayer.isPlaying(),
								mediaPlayer.getCurrentPosition() / 1000,
								mediaPlayer.getDuration() / 1000
						);
				LOG.debug( "pushing state to callbacks: " + stateSnapshot, null );
				synchronized( listeners )
				{
					Iterator<StateListener> it = listeners.iterator();
					StateListener stateListener;
					while( it.hasNext() )
					{
						stateListener = it.next();
						if( !stateListener.onPlayerState( stateSnapshot ) )
						{
							it.remove();
						}
					}
				}
				// Ticks only while audio plays; a paused player sends no further updates until
				// something else posts one.
				if( mediaPlayer != null && mediaPlayer.isPlaying() )
				{
					handler.sendEmptyMessageDelayed( 1, 1000 );
				}
				return true;
		}
		LOG.error( "Unsupported msg", null );
		return false;
	}


	//region Audio focus callback
	@Override
	public void onAudioFocusChange( int focusChange )
	{
		switch( focusChange )
		{

			case AudioManager.AUDIOFOCUS_GAIN:
				LOG.debug( "AUDIOFOCUS_GAIN", null );
				// resume playback
				if( mediaPlayer != null )
				{
					// Restores full volume after a duck (CAN_DUCK) before playback restarts.
					mediaPlayer.setVolume( 1.0f, 1.0f );
				}
				if( hasMediaPlayer( "resume()" ) )
				{
					mediaPlayer.start();
				}
				postStateUpdate();
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				LOG.debug( "AUDIOFOCUS_LOSS", null );
				// Lost focus for an unbounded amount of time. Stop playback and
				// release media player
				shutdown();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				LOG.debug( "AUDIOFOCUS_LOSS_TRANSIENT", null );
				// Lost focus for a short time: pause playback without
				// releasing the media player
				if( hasMediaPlayer( "pause()" ) )
				{
					mediaPlayer.pause();
				}
				postStateUpdate();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				LOG.debug( "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", null );
				// Lost focus for a short time, but it's ok to keep playing
				// at an attenuated level
				if( mediaPlayer != null )
				{
					// Ducking keeps the player running at one tenth volume until focus returns.
					mediaPlayer.setVolume( 0.1f, 0.1f );
				}
				break;
			default:
				LOG.warn( "Unhandled audio focus change: " + focusChange, null );
		}
	}
	//endregion

	//region Lifecycle
	@Nullable
	@Override
	public IBinder onBind( Intent intent )
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		shutdown();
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

		// STOP and TOGGLE_PLAY arrive from the PendingIntents that PlaybackNotification attaches
		// to its actions.
		switch( intent.getAction() )
		{
			case "com.evernote.audio.STOP":
				shutdown();
				break;
			case "com.evernote.audio.TOGGLE_PLAY":
				togglePlayback();
				break;
			default:
				LOG.warn( "Unsupported action " + DebugReport.intentToString( intent ), null );
		}
		return rv;
	}
	//endregion


	public class PlayerListener implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		@Override
		public void onCompletion( MediaPlayer mp )
		{
			LOG.debug( "mediaPlayer.onCompletion()", null );
			AudioPlayerService.this.shutdown();
		}

		@Override
		public boolean onError( MediaPlayer mp, int what, int extra )
		{
			LOG.debug( "mediaPlayer.onError()::what" + what + ", extra=" + extra, null );
			AudioPlayerService.this.shutdown();
			// Returning false tells MediaPlayer the error was not handled.
			return false;
		}

		@Override
		public boolean onInfo( MediaPlayer mp, int what, int extra )
		{
			LOG.debug( "mediaPlayer.onInfo()::what=" + what + ", extra=" + extra, null );
			return false;
		}
	}


	public class ServiceBinder extends Binder
	{
		public AudioPlayerService getService()
		{
			return AudioPlayerService.this;
		}
	}
}
