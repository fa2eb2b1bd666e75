/*
 * The recogniser's snake_case keys map onto these fields through @SerializedName. A missing key
 * leaves the list null and the count 0.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The recogniser's JSON: the recognised lines in reading order. */
public class OcrIdentifyResultBean {

    @SerializedName("words_result")
    private List<WordsResult> wordsResult;

    /**
     * The count is the recogniser's own figure and is not derived from the list's size.
     */
    @SerializedName("words_result_num")
    private int wordsResultNum;

    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    public int getWordsResultNum() {
        return wordsResultNum;
    }

    /** One recognised line. */
    public static class WordsResult {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
