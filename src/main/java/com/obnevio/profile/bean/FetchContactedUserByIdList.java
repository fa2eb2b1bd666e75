package com.obnevio.profile.bean;

/**
 * Answer to fetching contacted users by their ids.
 */
public class FetchContactedUserByIdList extends ProfileBaseBean {
}
