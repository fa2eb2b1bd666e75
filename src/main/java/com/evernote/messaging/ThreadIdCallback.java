package com.evernote.messaging;

class ThreadIdCallback implements Runnable {
    final MessageThreadFragment.ThreadOwner owner;
    final long threadId;

    ThreadIdCallback(MessageThreadFragment.ThreadOwner owner, long threadId) {
        this.owner = owner;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        owner.fragment.refreshThread(threadId);
    }
}
