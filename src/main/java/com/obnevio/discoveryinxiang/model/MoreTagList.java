package com.obnevio.discoveryinxiang.model;

import java.util.List;

/** One page of the other topic tags, loaded after the last tag id already shown. */
public class MoreTagList {
    public List<TagInfo> moreTagDetail;
}
