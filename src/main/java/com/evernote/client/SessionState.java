/*
 * Lazily created singleton holding the current session's token, guid, email, name and an integer
 * state. Plain getters and setters read and write these fields, and each caller of getInstance
 * shares the same instance.
 */
package com.evernote.client;

import logging.Logger2;

/**
 * A very simple singleton holding session values
 */
public class SessionState {

    private final static Logger2 LOGGER = new Logger2(SessionState.class.getSimpleName(), null);

    protected static SessionState INSTANCE = null;



    private String token;
    private String guid;
    /**
     * State starts at 0, and the strings start as null until set.
     */
    private int state = 0;
    private String email;
    private String name;

    /**
     * Obtain the singleton instance
     */
    public static SessionState getInstance() {
        // Created on first request. Until then INSTANCE is null, and it is protected, so
        // same-package code can also replace it.
        if (INSTANCE == null) {
            INSTANCE = new SessionState();
        }

        return INSTANCE;
    }


    public String getGuid() {
        return guid;
    }


    public String getEmail() {
        return email;
    }


    public String getName() {
        return name;
    }


    public int getState() {
        return state;
    }


    public String getToken() {
        return token;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }


    public void setEmail(String email) {
        this.email = email;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setState(int state) {
        this.state = state;
    }


    public void setToken(String token) {
        this.token = token;
    }
}
