package com.obnevio.profile.bean;

/**
 * Answer to remembering a contacted user.
 */
public class SaveContactedUser extends ProfileBaseBean {
}
