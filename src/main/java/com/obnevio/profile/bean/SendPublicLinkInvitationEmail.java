package com.obnevio.profile.bean;

/**
 * Answer to e-mailing a note's public link.
 */
public class SendPublicLinkInvitationEmail extends ProfileBaseBean {
}
