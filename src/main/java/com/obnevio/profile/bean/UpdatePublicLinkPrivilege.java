package com.obnevio.profile.bean;

/**
 * Answer to changing what the public link of a note allows.
 */
public class UpdatePublicLinkPrivilege extends ProfileBaseBean {
}
