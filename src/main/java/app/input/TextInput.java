/*
 * The dialog state lives in static fields guarded by the class lock. open sets them on the
 * caller's thread and posts the dialog's creation to the UI thread, the text watcher keeps text
 * current, and close, reached from OK, cancel or back, stores the final text and raises finished,
 * which isFinished reads and clears. The other helpers transform strings with no shared state:
 * normalize, filterInput and convertCharRange work character by character, while filter and
 * containsNgWord go through ProfanityFilter.
 */
package app.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * The text entry window that screens open over the game (open and its kin), and the string
 * helpers that check and clean what the player typed before it is sent.
 *
 * open(text, 0, type, maxLength[, color]) shows an edit box with text, type 1 for text or 2 for
 * digits, and at most maxLength characters. While it is open, getText() follows what is typed.
 * OK or cancel closes it: cancel leaves the text empty. The next isFinished() (or any of its
 * kin) then answers true once, so a screen that polls it every frame takes the input once.
 */
public class TextInput {
	public static final int TYPE_TEXT = 1;
	/**
	 * Any type other than TYPE_NUMBER opens a text keyboard.
	 */
	public static final int TYPE_NUMBER = 2;

	private static String text = "";
	private static boolean open = false;
	private static boolean finished = false;
	private static AlertDialog dialog = null;

	/**
	 * Drops the stored dialog reference, and leaves any dialog that is showing as it is.
	 */
	public static synchronized void initialize() {
		text = "";
		open = false;
		finished = false;
		dialog = null;
	}

	/**
	 * Leaves open as it is, so a dialog that is showing keeps updating text.
	 */
	public static synchronized void clearInput() {
		text = "";
		finished = false;
	}

	/**
	 * flags is 0 in every caller.
	 */
	public static void open(String initial, int flags, int type, int maxLength) {
		open(initial, flags, type, maxLength, -1);
	}

	public static void open(final String initial, int flags, final int type, final int maxLength, final int color) {
		synchronized (TextInput.class) {
			// Set before the dialog exists, so a poll right after open sees open true and finished
			// false; null becomes "".
			text = initial == null ? "" : initial;
			open = true;
			finished = false;
		}
		// open returns before the dialog shows, since the dialog is built later on the UI thread.
		final Activity activity = ISFramework.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText edit = new EditText(activity);
				edit.setInputType(type == TYPE_NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
				// A maxLength of 0 or less sets no length limit.
				if (maxLength > 0) edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
				// -1 keeps the edit box's default text color.
				if (color != -1) edit.setTextColor(color);
				edit.setText(text);
				// The cursor starts after the last character.
				edit.setSelection(edit.getText().length());
				edit.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						synchronized (TextInput.class) {
							// Updated under the class lock, so getText on the game thread follows
							// each keystroke.
							text = s.toString();
						}
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(edit);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// OK keeps what was typed; the cancel button and back both close with "".
						close(edit.getText().toString());
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						close("");
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						close("");
					}
				});
				dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * Holding the class lock, the text, open and finished change together, so a poller never sees
	 * finished without the final text.
	 */
	private static synchronized void close(String result) {
		text = result;
		open = false;
		finished = true;
		dialog = null;
	}

	/**
	 * openInput, show, showInput and drawText all open the same window through open.
	 */
	public static void openInput(String initial, int flags, int type, int maxLength) {
		open(initial, flags, type, maxLength);
	}

	public static void openInput(String initial, int flags, int type, int maxLength, int color) {
		open(initial, flags, type, maxLength, color);
	}

	public static void show(String initial, int flags, int type, int maxLength) {
		open(initial, flags, type, maxLength);
	}

	public static void show(String initial, int flags, int type, int maxLength, int color) {
		open(initial, flags, type, maxLength, color);
	}

	public static void showInput(String initial, int flags, int type, int maxLength) {
		open(initial, flags, type, maxLength);
	}

	public static void showInput(String initial, int flags, int type, int maxLength, int color) {
		open(initial, flags, type, maxLength, color);
	}


	public static void drawText(String initial, int flags, int type, int maxLength, int color) {
		open(initial, flags, type, maxLength, color);
	}

	public static synchronized String getText() {
		return text;
	}



	/**
	 * True once after the window has closed, then false until it closes again.
	 */
	public static synchronized boolean isFinished() {
		// Reading clears the flag, so only the first caller after a close gets true.
		boolean result = finished;
		finished = false;
		return result;
	}








	/** Whether the window is showing. */
	public static synchronized boolean isOpen() {
		return open;
	}


	/** "1234567" gives "1,234,567". */
	public static String formatNumber(long value) {
		// The grouping separator comes from the default locale.
		return String.format("%,d", value);
	}



	/**
	 * Control characters (line breaks, tabs) become spaces with mode 1 (chat and messages); with
	 * mode 0 (names and titles) they are dropped and the text is trimmed of leading and trailing
	 * spaces, full-width ones too.
	 */
	public static String normalize(String text, int mode) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// isISOControl covers U+0000 to U+001F and U+007F to U+009F.
			if (Character.isISOControl(c)) {
				if (mode == 1) sb.append(' ');
			} else {
				sb.append(c);
			}
		}
		if (mode != 1) {
			int start = 0;
			int end = sb.length();
			while (start < end && isSpace(sb.charAt(start))) start++;
			while (end > start && isSpace(sb.charAt(end - 1))) end--;
			return sb.substring(start, end);
		}
		return sb.toString();
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\u3000' || Character.isWhitespace(c);
	}






	/**
	 * Masks the NG words in text with '*', leaving the safe words (ProfanityFilter).
	 */
	public static String filter(String text, int mode) {
		// mode is not passed on; every mode filters the same way.
		if (text == null) return "";
		return ProfanityFilter.getInstance().filter(text);
	}





	public static boolean containsNgWord(String text) {
		// True when filtering changed anything, so "hello" with no NG word gives false.
		return !filter(text, 0).equals(text);
	}

	/**
	 * Replaces each character that takes four bytes in UTF-8 (outside the BMP) with replacement.
	 */
	public static String replaceFourByteChars(String text, byte replacement) {
		// The byte is taken as a single char.
		return filterInput(text, String.valueOf((char) replacement));
	}

	/**
	 * Replaces each character that takes four bytes in UTF-8 with replacement; null drops them.
	 */
	public static String filterInput(String text, String replacement) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// A surrogate pair counts as one code point of two chars; "a", an emoji, "b" with "?"
			// gives "a?b", and a lone surrogate is kept.
			if (Character.charCount(cp) == 2) {
				if (replacement != null) sb.append(replacement);
			} else {
				sb.append((char) cp);
			}
			// Steps by the code point's width, so a pair is never split.
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	public static String sanitize(String text) {
		return filterInput(text, null);
	}

	/**
	 * Maps each character inside one of the ranges (pairs of first and last) onto the range that
	 * starts at base: convertCharRange(s, 'a', 'A', 'Z') lowers A to Z.
	 */
	public static String convertCharRange(String text, char base, char... ranges) {
		if (text == null) return "";
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Ranges come in first-last pairs, and an odd last value is ignored; no ranges gives
			// an unchanged copy.
			for (int r = 0; r + 1 < ranges.length; r += 2) {
				if (chars[i] >= ranges[r] && chars[i] <= ranges[r + 1]) {
					// The first range that holds the character wins: with base 'a' and range
					// 'A'-'Z', 'C' becomes 'a' + 2 = 'c'.
					chars[i] = (char) (base + (chars[i] - ranges[r]));
					break;
				}
			}
		}
		return new String(chars);
	}

	/**
	 * The text with each regular expression metacharacter escaped, so it matches literally.
	 */
	public static String escapeRegex(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// "a.b" becomes "a\\.b"; a null text throws.
			if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
