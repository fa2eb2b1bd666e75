package com.obnevio.discoveryinxiang.model;

import java.util.List;

/** The popular (hot) topic tags shown at the top of the tags screen. */
public class PopTagList {
    public List<TagInfo> hotTagDetail;
}
