/*
 * Sends the account's upsell email on a background thread, at most once per three-day window, and
 * records the send time in the account info.
 */
package com.evernote.util;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;

class UpsellEmailThread extends Thread
{
	final BaseAccount account;

	UpsellEmailThread(BaseAccount account)
	{
		super();

		this.account = account;
	}

	@Override
	public void run()
	{
		try
		{
			// The window is 259200000 ms, that is 3 × 86400000. The timestamp is saved only after
			// the send returns, so a failed send is just logged.
			final long elapsedTimeSinceLastEmail = System.currentTimeMillis() - account.getInfo().getDesktopInstallEmailSent();
			// At most one email every three days
			if (elapsedTimeSinceLastEmail < 259200000L)
			{
				UpsellUtil.LOG.warn("sendDesktopEmail - not enough time elapsed since last email; not sending email", null);
				return;
			}
			EvernoteService.getSessionForAccount(account).sendUpsellEmail();
			account.getInfo().setDesktopInstallEmailSent(System.currentTimeMillis());
		}
		catch (Exception ex)
		{
			UpsellUtil.LOG.error("sendDesktopEmail - exception thrown sending upsell email: ", ex);
		}
	}
}
