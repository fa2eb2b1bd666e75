/*
 * Thread whose run method calls syncEndDate on the stored owner, away from the caller's thread.
 */
package com.evernote.cardscan;

class BackgroundRunner extends Thread {
    final CardScanNoteBuilder owner;

    BackgroundRunner(CardScanNoteBuilder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.syncEndDate();
    }
}
