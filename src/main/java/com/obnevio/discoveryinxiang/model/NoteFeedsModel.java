package com.obnevio.discoveryinxiang.model;

import java.util.List;

/**
 * One page of the discovery homepage: public notes (quateLin), card holders to show between them,
 * and the paging state. commonResponse.commonCode "LOGIN_STATUS_CHANGED" means the paging cursors
 * are no longer valid and the feed has to start again.
 */
public class NoteFeedsModel {

    public CommonResponse commonResponse;
    public List<NoteFeedsItem> quateLin;
    public List<CardHolder> cardHolder;
    public NotePagination notePagination;
    public boolean hasMoreCardHolder;

    /** The service's status of the request. */
    public static class CommonResponse {
        public String commonCode;
        public String commonMessage;
    }

    /** Where the next page of notes starts; empty when there are no more notes. */
    public static class NotePagination {
        public String pageBreak;
        public int pageSize;
    }

    /** A card group placed in the feed; CardHolderId is its paging cursor. */
    public static class CardHolder extends CardGroupInfo {
        public long CardHolderId;
    }

    @Override
    public String toString() {
        return "NoteFeedsModel{notes=" + (quateLin == null ? 0 : quateLin.size())
                + ", cardHolders=" + (cardHolder == null ? 0 : cardHolder.size())
                + ", pageBreak=" + (notePagination == null ? null : notePagination.pageBreak)
                + ", hasMoreCardHolder=" + hasMoreCardHolder + "}";
    }
}
