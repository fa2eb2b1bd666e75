/*
 * Holds one recognised time phrase: its word list, an integer position array and a marked flag,
 * all set at construction. The word list is copied into a new list, while the position array is
 * stored and returned as it was passed in.
 */
package com.obnevio.task.task.nlp;

import java.util.ArrayList;
import java.util.List;

public class TimeExpression {

    private final List<String> words;
    private final int[] positions;
    private boolean marked = false;

    TimeExpression(int[] positions, boolean marked, List<String> words) {
        this.positions = positions;
        this.words = new ArrayList<>();
        this.words.addAll(words);
        this.marked = marked;
    }

    public int[] getPositions() {
        return this.positions;
    }

    public List<String> getWords() {
        return this.words;
    }

    public boolean isMarked() {
        return marked;
    }
}
