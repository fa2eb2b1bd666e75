package com.evernote.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Search terms go into LIKE patterns: their wildcards and backslashes must match literally. */
public class SqlLikeEscaperTest {

    @Test
    public void escapesBackslashFirstThenWildcards() {
        assertEquals("50\\%\\_off\\\\", SqlLikeEscaper.escapeLike("50%_off\\"));
        assertEquals("plain words", SqlLikeEscaper.escapeLike("plain words"));
    }
}
