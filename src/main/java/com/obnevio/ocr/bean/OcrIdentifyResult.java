package com.obnevio.ocr.bean;

/** Content of a recognition reply: {@code result} is the recogniser's own JSON, as a string. */
public class OcrIdentifyResult {

    private String result;

    public String getResult() {
        return result;
    }
}
