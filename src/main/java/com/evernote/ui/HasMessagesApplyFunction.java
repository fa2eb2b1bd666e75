package com.evernote.ui;

import xn.j_2;

/**
 * Stores the has-messages result in the splash state and passes the same value on.
 */
class HasMessagesApplyFunction implements j_2 {
	HasMessagesApplyFunction(final HomeActivity.SplashState holder) {
		super();
		this.holder = holder;
	}

	final HomeActivity.SplashState holder;
	@Override
	public Object apply(final Object param) throws Exception {
		final var returnValue = (Boolean) param;
		this.holder.adsReady = returnValue;
		HomeActivity.log.debug("messageCheckObs/checkHasMessagesCompleted - OEMEngine - mHasMessagesReturnValue = " + this.holder.adsReady, null);
		return returnValue;
	}
}
