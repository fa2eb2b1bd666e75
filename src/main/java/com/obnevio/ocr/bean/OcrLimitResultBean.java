package com.obnevio.ocr.bean;

/** The account's OCR quota and how much of it is used. */
public class OcrLimitResultBean {

    private int quota;
    private int used;

    public int getQuota() {
        return quota;
    }

    public int getUsed() {
        return used;
    }
}
