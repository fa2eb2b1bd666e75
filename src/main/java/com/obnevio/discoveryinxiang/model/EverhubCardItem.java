package com.obnevio.discoveryinxiang.model;

/**
 * One card of a discovery card group: a note (cardType 1) or a course/topic (cardType 2) that
 * opens jumpId, with its picture and link. hadTrack marks a card whose display was reported.
 */
public class EverhubCardItem {
    public String cardId;
    public int cardType;
    public int jumpId;
    public String title;
    public String imageUrl;
    public String url;
    public transient boolean hadTrack;
}
