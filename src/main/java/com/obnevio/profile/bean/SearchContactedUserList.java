package com.obnevio.profile.bean;

/**
 * Answer to searching the user's contacts.
 */
public class SearchContactedUserList extends ProfileBaseBean {
}
