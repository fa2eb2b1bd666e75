package com.evernote.ui

/**
 * A list holding the single tag "Test Tag".
 */
class TestTagListTwo(private val clickListener: TestPreferenceClickListener) : ArrayList<String>() {

    /**
     * Each instance starts with exactly one element.
     */
    init {
        this.add("Test Tag")
    }
}
