package com.obnevio.discoveryinxiang.model;

/** A discovery topic tag: id, display name and icon. */
public class TagInfo {
    public int id;
    public String name;
    public String iconUrl;
}
