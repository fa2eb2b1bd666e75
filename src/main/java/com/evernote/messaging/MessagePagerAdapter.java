package com.evernote.messaging;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * The pages of a chat screen: the conversation (page 0) and, unless the screen shows the
 * conversation only, the chat's details (page 1: people, shared notes and notebooks). Both pages
 * start from the screen's arguments; the thread ids follow the conversation as it gets one.
 */
public class MessagePagerAdapter extends EvernoteFragmentPagerAdapter {
    public static final Logger2 LOG = new Logger2("MessagePagerAdapter", null);

    private final Bundle args;
    private final boolean conversationOnly;
    private final MessageThreadFragment.ThreadHeaderListener headerListener;
    private long threadId;
    private long outboundThreadId = -1L;

    public MessagePagerAdapter(FragmentManager fm, Bundle args, boolean conversationOnly,
                               MessageThreadFragment.ThreadHeaderListener headerListener) {
        super(fm);
        this.args = args != null ? new Bundle(args) : new Bundle();
        this.conversationOnly = conversationOnly;
        this.headerListener = headerListener;
        this.threadId = this.args.getLong("ExtraThreadId", -1L);
    }

    @Override
    public int getCount() {
        return conversationOnly ? 1 : 2;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle pageArgs = new Bundle(args);
        if (threadId != -1L) {
            pageArgs.putLong("ExtraThreadId", threadId);
        }
        Fragment page = position == 0 ? new MessageThreadChatFragment() : new MessageThreadInfoFragment();
        page.setArguments(pageArgs);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Evernote.getEvernoteApplicationContext().getString(position == 0 ? R.string.work_chat : R.string.details);
    }

    public MessageThreadFragment.ThreadHeaderListener getHeaderListener() {
        return headerListener;
    }

    /** The conversation page, or null while it is not instantiated. */
    public MessageThreadChatFragment getChatFragment() {
        Fragment page = getFragment(0);
        return page instanceof MessageThreadChatFragment ? (MessageThreadChatFragment) page : null;
    }

    /** The details page, or null while it is not instantiated (or the screen has none). */
    public MessageThreadInfoFragment getInfoFragment() {
        Fragment page = getFragment(1);
        return page instanceof MessageThreadInfoFragment ? (MessageThreadInfoFragment) page : null;
    }

    /** The chat's thread id, -1 while it has none yet. */
    public long getThreadId() {
        MessageThreadChatFragment chat = getChatFragment();
        if (chat != null && chat.threadId != -2L) {
            return chat.threadId;
        }
        return threadId;
    }

    /** The conversation got (another) thread: the details page shows that thread. */
    public void setThreadIds(long threadId, long outboundThreadId) {
        boolean changed = threadId != this.threadId || outboundThreadId != this.outboundThreadId;
        this.threadId = threadId;
        this.outboundThreadId = outboundThreadId;
        MessageThreadInfoFragment info = getInfoFragment();
        if (changed && info != null) {
            info.setThreadIdsAndReload(threadId, outboundThreadId);
        }
    }
}
