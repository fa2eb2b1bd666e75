package com.obnevio.profile.bean;

/**
 * Answer to fetching how many people a note is shared with.
 */
public class FetchValidSharedUserCount extends ProfileBaseBean {
}
