package com.evernote.ui;

import xn.k_2;

/**
 * Lets through only true values.
 */
class RefreshFilterPredicate implements k_2 {
	@Override
	public boolean test(final Object param) throws Exception {
		final var filter = (Boolean) param;
		HomeActivity.log.debug("refreshObs(): filter:" + filter, null);
		return filter;
	}
}
