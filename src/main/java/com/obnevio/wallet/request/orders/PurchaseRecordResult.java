/*
 * Reply carrying a code and the user's purchase record, held in a field named limit.
 */
package com.obnevio.wallet.request.orders;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.Reply;

@Keep
public class PurchaseRecordResult extends Reply {
    public UserPurchaseRecord limit;
    public String code;
}
