package com.obnevio.ocr.bean;

/** The OCR service's reply: a status code (200 is success), a message and the content. */
public class OcrResult<T> {

    private int code;
    private String message;
    private T content;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }
}
