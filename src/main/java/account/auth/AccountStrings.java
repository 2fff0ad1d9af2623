/*
 * Exposes the app's account_select_account string resource id inside the account package.
 */
package account.auth;

import mo.gov.iam.friend.R;

public final class AccountStrings {
    public static final int account_select_account = R.string.account_select_account;
}
