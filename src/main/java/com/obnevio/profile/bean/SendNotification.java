package com.obnevio.profile.bean;

/**
 * Answer to asking a note's owner for access.
 */
public class SendNotification extends ProfileBaseBean {
}
