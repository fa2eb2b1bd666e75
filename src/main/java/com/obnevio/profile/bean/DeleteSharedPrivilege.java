package com.obnevio.profile.bean;

/**
 * Answer to removing a person from a shared note.
 */
public class DeleteSharedPrivilege extends ProfileBaseBean {
}
