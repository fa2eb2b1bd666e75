/*
 * Rx filter that logs the negated value and passes only false values downstream, dropping true.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class MessageCheckFilter implements Predicate {
	@Override
	public boolean test(final Object param) throws Exception {
		final var checkFlag = (Boolean) param;
		HomeActivity.log.debug("messageCheckObs(): filter:" + !checkFlag, null);
		return !checkFlag;
	}
}
