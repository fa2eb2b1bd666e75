package com.obnevio.profile.bean;

/**
 * Answer to leaving a note shared with the user.
 */
public class QuitSharing extends ProfileBaseBean {
}
