package com.obnevio.share.bean;

/**
 * Bus event posted when a share to a third-party app came back; the share sheet closes on a
 * successful share.
 */
public class ShareBusBean {
    public boolean isShareSuccess;
}
