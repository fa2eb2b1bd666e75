package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * One page of the discovery note search ("public/search/blog-notes"): the hits and whether more
 * pages follow. Filled from the service's JSON by Gson.
 */
public class EverhubSearchResultModel {
    public List<SearchResultNoteInfo> hitQuateLin;
    public boolean hasMore;
}
