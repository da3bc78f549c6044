/*
 * Closes whichever dialog was clicked, ignoring which button; the OK handler for AudioUtils'
 * message dialogs.
 */
package wlock.mobile.android.elephant.util;

import android.content.DialogInterface;

/**
 * Dismiss a dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
