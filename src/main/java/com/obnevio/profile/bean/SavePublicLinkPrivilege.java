package com.obnevio.profile.bean;

/**
 * Answer to saving what the public link of a note allows.
 */
public class SavePublicLinkPrivilege extends ProfileBaseBean {
}
