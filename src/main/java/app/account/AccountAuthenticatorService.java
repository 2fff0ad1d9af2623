package app.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands AccountAuthenticator to the system for accounts of type "mo.gov.account.iam"
 * (res/xml/authenticator.xml).
 */
public class AccountAuthenticatorService extends Service {

    public AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // It is created once per service instance, so every bind returns the same binder.
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This relies on onCreate having run, which the system does before onBind.
        return authenticator.getIBinder();
    }
}
