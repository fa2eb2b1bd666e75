/*
 * Declares the contract for creating app-wide notification channels and for creating or deleting
 * one account's channels.
 */
package notification.channel

import android.content.Context
import com.evernote.client.BaseAccount

interface ChannelRegistrar {
    fun createGlobalChannels(context: Context)
    fun deleteAccountChannels(context: Context, account: BaseAccount)
    fun createAccountChannels(context: Context, account: BaseAccount)
}
