package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Answer to the transcription-time query: data is the seconds left.
 */
public class GetAvailableTimeReply extends Reply {
    public int data;
}
