package com.obnevio.profile.bean;

/**
 * Answer to fetching one person's privilege on a note.
 */
public class FetchSharedPrivilegeByUserId extends ProfileBaseBean {
}
