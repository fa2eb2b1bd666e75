/*
 * Defers a refresh of one thread: when run, it asks the owning thread fragment to refresh the
 * stored thread id.
 */
package com.evernote.messaging;

class ThreadIdCallback implements Runnable {
    final MessageThreadFragment owner;
    final long threadId;

    ThreadIdCallback(MessageThreadFragment owner, long threadId) {
        this.owner = owner;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        owner.refreshThread(threadId);
    }
}
