/*
 * Implements the channel contract with methods that return Unit at once, so calls through it
 * create and delete no channels.
 */
package notification.channel

import android.content.Context
import com.evernote.client.BaseAccount

object NoOpChannelRegistrar : ChannelRegistrar {
    override fun createGlobalChannels(context: Context) = Unit
    override fun deleteAccountChannels(context: Context, account: BaseAccount) = Unit
    override fun createAccountChannels(context: Context, account: BaseAccount) = Unit
}
