package di;

import com.evernote.client.BaseAccount;

/** Binds one account for injection: the account the component was created for. */
public final class AccountBinding {
  private final BaseAccount account;

  public AccountBinding(BaseAccount account) {
    this.account = account;
  }

  public BaseAccount getAccount() {
    return account;
  }
}
