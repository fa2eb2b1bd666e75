package com.evernote.ui;

import xn.k_2;

/**
 * Lets through only false values, the opposite of RefreshFilterPredicate.
 */
class MessageCheckFilter implements k_2 {
	@Override
	public boolean test(final Object param) throws Exception {
		final var checkFlag = (Boolean) param;
		HomeActivity.log.debug("messageCheckObs(): filter:" + !checkFlag, null);
		return !checkFlag;
	}
}
