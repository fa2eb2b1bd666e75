/*
 * An immutable snapshot of a player: whether a track exists, its title, whether it is playing, and
 * its position and duration in whole seconds. The public constructor always describes a track.
 * EMPTY, with no track and -1 times, stands for the no-track case.
 */
package com.evernote.audio;

public class PlayerState
{

	/**
	 * The only no-track instance; consumers test hasTrack, not the times, before using the other
	 * fields.
	 */
	public static final PlayerState EMPTY = new PlayerState( false, null, false, -1, -1 );

	public final boolean hasTrack;
	public final String title;

	public final boolean playing;
	/**
	 * in seconds!
	 */
	public final int position;
	/**
	 * in seconds!
	 */
	public final int duration;

	public PlayerState( String title, boolean playing, int position, int duration )
	{
		this.hasTrack = true;
		this.title = title;
		this.playing = playing;
		this.position = position;
		this.duration = duration;
	}

	@Override
	public String toString()
	{
		String rest;
		if( !hasTrack )
		{
			rest = "no track";
		}
		else
		{
			rest = "title=" + title + ",playing=" + playing + ",position=" + position + ",duration=" + duration;
		}
		return "AudioPlayerState{" + rest + "}";
	}

	private PlayerState( boolean hasTrack, String title, boolean playing, int position, int duration )
	{
		this.hasTrack = hasTrack;
		this.title = null;
		this.playing = playing;
		this.position = position;
		this.duration = duration;
	}
}
