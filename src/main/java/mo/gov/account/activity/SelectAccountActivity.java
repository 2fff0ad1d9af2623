/*
 * Shows a single-choice dialog of the accounts that have a given token type and returns the chosen
 * account's name as the activity result. Callers launch it with startSelectAccount and read the
 * name with getSelectedAccountName. Cancelling or dismissing finishes without calling setResult,
 * so the caller sees a cancelled result. The listener is rebuilt on every onCreate, and the dialog
 * is created only on first launch.
 */
package mo.gov.account.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mo.gov.iam.language.LanguageUtils;

import account.auth.AccountHelper;
import account.auth.AccountStrings;
import common.modules.account.dialog.SelectionDialogs;

public class SelectAccountActivity extends AppCompatActivity implements SelectionDialogs.SelectionCallbacks {

    public SelectionDialogs.SelectionListener selectListener;

    private static void returnAccountName(final SelectAccountActivity context, final String name) {
        context.setResultAndFinish(name);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.setLocale(newBase));
    }

    /**
     * The extra key here must match the one getSelectedAccountName reads.
     */
    public final void setResultAndFinish(final String name) {
        final Intent i = new Intent();
        i.putExtra("extra_select_account_name", name);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on API level 26 is the orientation left unspecified; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final Intent intent = getIntent();
        // When the intent is missing or has no type extra, null is passed as the token type.
        final String type = intent != null ? intent.getStringExtra("extra_select_token_type") : null;
        final Account[] accounts = AccountHelper.getAccountsOfTokenType(this, type);

        final int accountLength = accounts.length;
        // names is filled index by index from accounts, so a dialog position maps straight back to
        // accounts[pos]. If no accounts are found, the dialog gets an empty list.
        final String[] names = new String[accountLength];
        for (int i = 0; i < accountLength; i++) {
            names[i] = accounts[i].name;
        }

        selectListener = new SelectionDialogs.SelectionListener() {

            @Override
            public void onCancel(final int requestCode) {
                finish();
            }

            @Override
            public void onItemSelected(final int requestCode, final int pos) {
                returnAccountName(SelectAccountActivity.this, accounts[pos].name);
            }

            @Override
            public void onDismiss(final int requestCode) {
                // Dismissal takes the same path as cancel and finishes without a result.
                onCancel(requestCode);
            }
        };

        // Only show the dialog on first creation; a restored dialog is handled by the system
        if (savedInstanceState == null) {
            final SelectionDialogs list = SelectionDialogs.create(AccountStrings.account_select_account, names, -1, this);
            list.show(this);
        }
    }

    @Override
    public SelectionDialogs.SelectionListener getSelectionListener() {
        return selectListener;
    }

    /**
     * The requestCode comes back to the caller's onActivityResult together with the name extra set
     * by setResultAndFinish.
     */
    public static void startSelectAccount(final Activity activity, final int requestCode, final String type) {
        final Intent i = new Intent(activity, SelectAccountActivity.class);
        i.putExtra("extra_select_token_type", type);
        activity.startActivityForResult(i, requestCode);
    }

    public static String getSelectedAccountName(final Intent intent) {
        return intent != null ? intent.getStringExtra("extra_select_account_name") : null;
    }
}
