/*
 * Logs "Couldn't read image" and returns true, accepting every error whatever its type.
 */
package com.evernote.cardscan;

import io.reactivex.functions.Predicate;

class ImageReadErrorFilter implements Predicate<Throwable> {
	@Override
	public boolean test(Throwable t) throws Exception {
	      MagicCardscanImageFragment.logger.error("Couldn't read image", null);
	      return true;
	}
}
