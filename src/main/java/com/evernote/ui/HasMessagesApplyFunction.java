/*
 * Rx mapping step that stores the Boolean it receives in the SplashState's adsReady flag, logs it
 * and emits the same value unchanged.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class HasMessagesApplyFunction implements Function {
	HasMessagesApplyFunction(final HomeActivity.SplashState holder) {
		super();
		this.holder = holder;
	}

	final HomeActivity.SplashState holder;
	@Override
	public Object apply(final Object param) throws Exception {
		// The incoming value must be a Boolean, or the cast throws.
		final var returnValue = (Boolean) param;
		this.holder.adsReady = returnValue;
		HomeActivity.log.debug("messageCheckObs/checkHasMessagesCompleted - OEMEngine - mHasMessagesReturnValue = " + this.holder.adsReady, null);
		return returnValue;
	}
}
