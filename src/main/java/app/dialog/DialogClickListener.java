/*
 * Dialog click listener whose onClick does nothing for any button.
 */
package app.dialog;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
