package params;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * Job extras that name an account (under "EXTRA_ACCOUNT_ID"), so a scheduled job finds its account
 * again when it runs.
 */
public class AccountQuery extends PersistableBundleCompat {

  public AccountQuery() {
  }
}
