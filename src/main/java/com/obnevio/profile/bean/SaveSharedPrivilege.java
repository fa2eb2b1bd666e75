package com.obnevio.profile.bean;

/**
 * Answer to sharing a note with people.
 */
public class SaveSharedPrivilege extends ProfileBaseBean {
}
