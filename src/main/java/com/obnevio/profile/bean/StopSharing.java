package com.obnevio.profile.bean;

/**
 * Answer to stopping the sharing of a note.
 */
public class StopSharing extends ProfileBaseBean {
}
