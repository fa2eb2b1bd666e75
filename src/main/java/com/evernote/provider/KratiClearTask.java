/*
 * Runnable that logs a debug message, then removes the thumbnail databases belonging to the user
 * of the owning helper's account.
 */
package com.evernote.provider;

class KratiClearTask implements Runnable {

    final EvernoteDatabaseHelper owner;

    KratiClearTask(EvernoteDatabaseHelper evernoteDatabaseHelper) {
        owner = evernoteDatabaseHelper;
    }

    @Override
    public void run() {
        EvernoteDatabaseHelper.LOGGER.debug("clearing krati", null);
        ProviderUtils.removeThumbnailDbs(owner.account.getUserId());
    }
}
