/*
 * Puts plain text on the system clipboard and confirms it with a long toast. The toast shows a
 * preview trimmed by length and by line count.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import mo.gov.iam.friend.R;

public final class ClipboardUtils
{
	public static ClipboardManager getClipboardManager(final Context context) {
		return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * The preview keeps at most 40 characters and then cuts before the second newline, adding an
	 * ellipsis if either cut happened. For example, "a\nb\nc" has newlines at 1 and 3, so it
	 * becomes "a\nb…".
	 */
	public static void showCopyToast(CharSequence text, final Context context) {		
		int new_line_index = -1;		
		boolean truncated = false;
		
		if (text.length() > 40) {
			text = text.subSequence(0, 40);
			truncated = true;
		}
		
		new_line_index = TextUtils.indexOf(text, '\n');
		
		if (new_line_index != -1) {
			new_line_index = TextUtils.indexOf(text, '\n', new_line_index + 1);
			
			if (new_line_index != -1) {
				text = text.subSequence(0, new_line_index);
				truncated = true;
			}
		}

		Toast.makeText(context, context.getString(R.string.webview_copied_to_clipboard_format, (truncated) ? text.toString() + "…" : text), Toast.LENGTH_LONG).show();
	}

	/**
	 * The one-argument overload passes a null label.
	 */
	public static void copyText(CharSequence label, CharSequence text, Context context) {
		ClipData clip = ClipData.newPlainText(label, text);

		getClipboardManager(context).setPrimaryClip(clip);
		
		showCopyToast(text, context);
	}
	
	public static void copyText(CharSequence text, Context context) {
		copyText(null, text, context);
	}
}
