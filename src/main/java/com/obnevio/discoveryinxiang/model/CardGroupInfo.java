package com.obnevio.discoveryinxiang.model;

import java.util.List;

/** A group of discovery cards: type 1 holds notes, type 2 topics. */
public class CardGroupInfo {
    public int id;
    public int type;
    public String title;
    public List<EverhubCardItem> card;

    @Override
    public String toString() {
        return "CardGroupInfo{id=" + id + ", type=" + type + ", cards=" + (card == null ? 0 : card.size()) + "}";
    }
}
