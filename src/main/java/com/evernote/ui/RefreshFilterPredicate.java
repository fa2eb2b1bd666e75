/*
 * Rx filter that logs its Boolean value and passes only true values downstream.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class RefreshFilterPredicate implements Predicate {
	@Override
	public boolean test(final Object param) throws Exception {
		final var filter = (Boolean) param;
		HomeActivity.log.debug("refreshObs(): filter:" + filter, null);
		return filter;
	}
}
