/*
 * A service StateListener that keeps one foreground media notification up to date while a track is
 * loaded. It prepares two builders that differ only in the toggle action: pause while audio plays,
 * resume while it is paused. Both builders share the stop action and the content intent that opens
 * the app. Each state with a track rebuilds the notification with the title, the position text and
 * the progress, and reposts it under one id. With no track the service leaves the foreground and
 * this listener drops itself.
 */
package com.evernote.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import app.util2.Utils;

import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.obnevio.evertask.R;

class PlaybackNotification implements AudioPlayerService.StateListener
{

	private final Service service;
	private final ENNotificationsBuilder playingBuilder;
	private final ENNotificationsBuilder pausedBuilder;

	public PlaybackNotification( Service service )
	{
		this.service = service;
		// Each PendingIntent gets its own request code; the service handles these actions in
		// onStartCommand.
		final PendingIntent stopIntent = createServiceIntent( "com.evernote.audio.STOP", R.id.notification_audio_stop );
		final PendingIntent toggleIntent = createServiceIntent( "com.evernote.audio.TOGGLE_PLAY", R.id.notification_audio_toggle );

		// Opens HomeActivity as a launcher start in a new task.
		final PendingIntent openAppIntent = PendingIntent.getActivity( service,
		                                                              R.id.notification_audio_back_to_app,
		                                                              new Intent( service, HomeActivity.class )
				                                                              .addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
				                                                              .setAction( Intent.ACTION_MAIN )
				                                                              .addCategory( Intent.CATEGORY_LAUNCHER ),
		                                                              Utils.pendingIntentFlags( PendingIntent.FLAG_UPDATE_CURRENT, true ) );
		// The stop action is added inside buildNotification, so it comes before the toggle action
		// in both builders.
		playingBuilder = buildNotification( stopIntent, openAppIntent );
		playingBuilder.addAction( R.drawable.btn_media_pause_notif, service.getText( R.string.notification_audio_pause ), toggleIntent );

		pausedBuilder = buildNotification( stopIntent, openAppIntent );
		pausedBuilder.addAction( R.drawable.btn_media_play_notif, service.getText( R.string.notification_audio_resume ), toggleIntent );
	}

	private ENNotificationsBuilder buildNotification( PendingIntent stopIntent, PendingIntent openAppIntent )
	{
		final int color = service.getResources().getColor( R.color.v6_green );
		ENNotificationsBuilder b = new ENNotificationsBuilder( service );
		b.setChannelId( "audioId" );
		b.setAutoCancel( false )
		 .setLocalOnly( true )
		 .setSmallIcon( R.drawable.ic_notification_normal )
		 .setColor( color )
		 .setShowWhen( false )
		 .setContentIntent( openAppIntent )
		 .addAction( R.drawable.btn_media_stop_notif, service.getText( R.string.notification_audio_stop ), stopIntent );
		return b;
	}

	private PendingIntent createServiceIntent( String actionName, int requestCode )
	{
		Intent intent = new Intent( service, AudioPlayerService.class ).setAction( actionName );
		return PendingIntent.getService( service, requestCode, intent, Utils.pendingIntentFlags( PendingIntent.FLAG_UPDATE_CURRENT, true ) );
	}

	@Override
	public boolean onPlayerState( PlayerState state )
	{
		if( state.hasTrack )
		{
			ENNotificationsBuilder builder = state.playing ? playingBuilder : pausedBuilder;
			// Example: with duration 185 and position 30, the info text is the formatted time for
			// 30 and the progress bar shows 30 of 185.
			Notification notification = builder.setContentTitle( state.title )
			                                   .setContentInfo( TimeFormatter.of( state.duration ).getTimeString( state.position ) )
			                                   .setProgress( state.duration, state.position, false )
			                                   .build();
			// Reusing one id each time replaces the existing notification instead of stacking new
			// ones.
			service.startForeground( R.id.notification_audio, notification );
		}
		else
		{
			service.stopForeground( true );
		}
		// Returning false with no track drops this listener; the same instance is added again when
		// the next notify playback starts.
		return state.hasTrack;
	}
}
