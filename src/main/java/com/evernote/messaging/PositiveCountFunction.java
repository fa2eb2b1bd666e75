/*
 * Maps a count to true when it is above zero; the constructor argument is ignored.
 */
package com.evernote.messaging;

import io.reactivex.functions.Function;

class PositiveCountFunction implements Function<Integer, Boolean> {
    PositiveCountFunction(MessageUtil.CountProvider countProvider) {

    }

    @Override
    public Boolean apply(Integer count) throws Exception {
        return count > 0;
    }
}
