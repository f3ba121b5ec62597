/*
 * Drives an on-screen numeric keypad whose value is kept as three digit strings: highPart counts
 * highUnit, midPart counts midUnit, and digits holds plain units. getValue() adds the three parts
 * together. handleTouch() reads touched parts from the native UI manager and passes the first
 * matching key to handleKey(), which edits the strings and then calls normalize() to keep the
 * value within limit. In VALUE mode only digits is used. SIGN mode begins when a ten-thousand or
 * billion key moves the typed digits into a larger unit. draw() renders the total and the key
 * labels from the shared layout file that the constructor loads and dispose() deletes.
 */
package app.input;

import app.config.ReportConfig;

import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NumericKeypad
{
	public static enum KeypadLayout
	{
		BUTTON_FOUR_THREE, BUTTON_FOUR_FOUR;

	}

	private static enum InputMode
	{
		VALUE, SIGN;

	}

	private static enum KeyAction
	{
		INPUT, CLEAR, BACK_SPACE, BILLION, TEN_THOUSAND, MAX, DONE, OTHER;

	}

	private class KeyButton
	{
		private String label;
		private String id;
		private KeyAction action;

		static KeyAction actionOf(KeyButton keybutton)
		{
			return keybutton.action;
		}

		/**
		 * Font size scales with the key's height and shrinks as the label gets longer. For a
		 * height of 30, a one-character label gets 30 * 1.0 = 30 and a three-character label gets
		 * 30 * 0.6 = 18. Test modes 1 and 5 use a fixed 0.7 instead, giving 21. Keys with an empty
		 * label are not drawn.
		 */
		public void draw()
		{
			if(label.isEmpty())
				return;
			int[] i = NativeUImanager.getPartsPosition("/ui/numeric_keypad.dat", "key_" + id + "_center");
			int j = i[3] - i[1];
			if(ReportConfig.getTestMode() != 1 && ReportConfig.getTestMode() != 5)
			{
				int k = (int)((float)j * (1.2F - (float)label.length() * 0.2F));
				GlTextRenderer.setFontSize(k);
			} else
			{
				GlTextRenderer.setFontSize((int)((float)j * 0.7F));
			}
			GlTextRenderer.drawTextCentered(label, i[0], i[1]);
		}

		public KeyAction getAction()
		{
			return action;
		}

		public String getLabel()
		{
			return label;
		}

		/**
		 * Touch part names have the form "key_<id>_hit", so a key with id "ex1" matches the part
		 * "key_ex1_hit".
		 */
		public boolean matches(String s)
		{
			return s.equals("key_" + id + "_hit");
		}

		public KeyButton(String s, String s1, KeyAction keyaction)
		{
			label = s;
			id = s1;
			action = keyaction;
		}
	}


	/**
	 * this() runs first so that the layout file is loaded before the builder calls gotoFrame on
	 * it.
	 */
	public NumericKeypad(KeypadLayout keypadlayout)
	{
		this();
		switch(keypadlayout)
		{
		case BUTTON_FOUR_FOUR: 
			buildLayoutFourFour();
			break;

		case BUTTON_FOUR_THREE: 
			buildLayoutFourThree();
			break;
		}
	}

	public void setLimit(long l)
	{
		limit = l;
	}

	public void setPosition(int i, int j)
	{
		position[0] = i;
		position[1] = j;
		NativeUImanager.setPosition("/ui/numeric_keypad.dat", i, j);
	}

	public void dispose()
	{
		NativeUImanager.deleteSsaFile("/ui/numeric_keypad.dat");
	}

	// Frees the keypad layout without needing an instance
	public static void releaseResources()
	{
		releaseLayout();
	}

	public static void releaseLayout()
	{
		NativeUImanager.deleteSsaFile("/ui/numeric_keypad.dat");
	}

	public void draw()
	{
		NativeUImanager.drawSsaOne("/ui/numeric_keypad.dat");
		int ai[] = NativeUImanager.getPartsPosition("/ui/numeric_keypad.dat", "value_right");
		int ai1[] = NativeUImanager.getPartsPosition("/ui/numeric_keypad.dat", "value");
		int i = ai[3] - ai[1];
		GlTextRenderer.setFontSize(i);
		long l = getValue();
		String s = String.valueOf(l);
		// SIGN mode formats through TextInput.formatNumber. VALUE mode uses locale grouping and
		// drops any spaces from the padding.
		s = mode == InputMode.SIGN ? TextInput.formatNumber(Long.parseLong(s)) : String.format("%,3d", new Object[] {Long.valueOf(Long.parseLong(s))}).replace(" ", "");
		float textWidth = GlTextRenderer.measureTextWidth(s);
		float fieldWidth = ai1[2] - ai1[0];
		// Shrink the font when the number does not fit into the value field
		if(textWidth > fieldWidth)
		{
			// For example, a 300-wide string in a 240-wide field gives a factor of 0.8, so a font
			// size of 40 becomes 32. i is updated so the baseline below follows the smaller size.
			float shrink = fieldWidth / textWidth;
			int j = (int)((float)i * shrink);
			GlTextRenderer.setFontSize(j);
			i = j;
		}
		GlTextRenderer.drawTextRightAligned(s, ai[0], ai[3] - i);
		int k = keys.size();
		for(int i1 = 0; i1 < k; i1++)
		{
			KeyButton keybutton = (KeyButton)keys.get(i1);
			// The DONE key is drawn in a different colour while the total is zero, matching
			// handleKey, which ignores DONE in that state.
			if(KeyButton.actionOf(keybutton) == KeyAction.DONE && !hasValue())
				GlTextRenderer.setTextColor(-7829368);
			else
				GlTextRenderer.setTextColor(-1);
			keybutton.draw();
		}

	}

	public void drawTitle(String s)
	{
		GlTextRenderer.drawTextRightAtPart(s, "/ui/numeric_keypad.dat", "draw_string_top_left");
	}

	public void update()
	{
	}

	public void inputNumber(long l)
	{
		appendDigits(String.valueOf(l));
	}

	/**
	 * A leading zero is never stored in digits. If a mid part exists it is appended there instead,
	 * so mid "12" becomes "120" (ten times larger); failing that it goes to the high part; with no
	 * larger part it is dropped.
	 */
	public void appendDigits(String s)
	{
		if(lowValue() == 0L && s.startsWith("0"))
		{
			if(midValue() > 0L)
			{
				midPart = midPart + s;
				normalize();
			} else
			if(highValue() > 0L)
			{
				highPart = highPart + s;
				normalize();
				return;
			}
			return;
		}
		digits = digits + s;
		normalize();
	}

	public long getValue()
	{
		return highValue() + midValue() + lowValue();
	}

	public int[] getPosition()
	{
		return position;
	}

	public boolean isZero()
	{
		return digits.isEmpty() || digits.equals("0");
	}

	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * touchNames holds name/state pairs, so j steps by 2 and i is the number of entries. Only the
	 * first key found with state "DOWN" is handled, and true is returned at once.
	 */
	public boolean handleTouch()
	{
		int i = NativeUImanager.updateTouchParts("/ui/numeric_keypad.dat");
		int j = 0;
		do
		{
			if(j >= i)
				break;
			String s = NativeUImanager.touchNames[j];
			String s1 = NativeUImanager.touchNames[j + 1];
			if(s1.equals("DOWN"))
			{
				Iterator iterator = keys.iterator();
				do
				{
					if(!iterator.hasNext())
						break;
					KeyButton keybutton = (KeyButton)iterator.next();
					if(keybutton.matches(s))
					{
						ISFramework.moveToPart(j);
						handleKey(keybutton);
						return true;
					}
				} while(true);
			}
			j += 2;
		} while(true);
		return false;
	}

	public boolean hasValue()
	{
		return getValue() != 0;
	}

	public void reset()
	{
		clear();
		finished = false;
	}

	public void clear()
	{
		midPart = "";
		highPart = "";
		digits = "";
		mode = InputMode.VALUE;
	}

	/**
	 * In VALUE mode, clamping after every append keeps digits within one digit of the limit's
	 * length, so it stays parseable as a long under the default limit. In SIGN mode with units of
	 * 10000 and 100000000, high "3" with digits "12345" moves its leading "1" into an empty
	 * midPart, giving mid "1" and digits "2345". If the total then exceeds limit, all three parts
	 * are replaced by limit's split.
	 */
	private void normalize()
	{
		if(mode == InputMode.VALUE)
		{
			long l = lowValue();
			if(l > limit)
				digits = String.valueOf(limit);
		} else
		{
			// Carry leading digits up into the next larger unit
			for(; lowValue() >= midUnit; digits = digits.substring(1))
				midPart = midPart + digits.substring(0, 1);

			for(; midValue() >= highUnit; midPart = midPart.substring(1))
				highPart = highPart + midPart.substring(0, 1);

			if(getValue() > limit)
				splitValue();
		}
	}

	/**
	 * Frame 1 is the 16-key layout with DONE, MAX and the two unit keys. The four-by-three layout
	 * below uses frame 2 and has only digits, clear and backspace.
	 */
	private void buildLayoutFourFour()
	{
		NativeUImanager.gotoFrame("/ui/numeric_keypad.dat", 1);
		keys = new ArrayList();
		keys.add(new KeyButton("C", "c", KeyAction.CLEAR));
		keys.add(new KeyButton("\u2190", "e", KeyAction.BACK_SPACE));
		keys.add(new KeyButton("0", "0", KeyAction.INPUT));
		keys.add(new KeyButton("1", "1", KeyAction.INPUT));
		keys.add(new KeyButton("2", "2", KeyAction.INPUT));
		keys.add(new KeyButton("3", "3", KeyAction.INPUT));
		keys.add(new KeyButton("4", "4", KeyAction.INPUT));
		keys.add(new KeyButton("5", "5", KeyAction.INPUT));
		keys.add(new KeyButton("6", "6", KeyAction.INPUT));
		keys.add(new KeyButton("7", "7", KeyAction.INPUT));
		keys.add(new KeyButton("8", "8", KeyAction.INPUT));
		keys.add(new KeyButton("9", "9", KeyAction.INPUT));
		keys.add(ReportConfig.getTestMode() != 5 ? new KeyButton(ISFramework.getString("determine"), "ex1", KeyAction.DONE) : new KeyButton("OK", "ex1", KeyAction.DONE));
		keys.add(new KeyButton(ISFramework.getString("full_amount"), "ex2", KeyAction.MAX));
		keys.add(new KeyButton(ISFramework.getString("tenThousand"), "ex3", KeyAction.TEN_THOUSAND));
		keys.add(new KeyButton(ISFramework.getString("billion"), "ex4", KeyAction.BILLION));
	}

	private void buildLayoutFourThree()
	{
		NativeUImanager.gotoFrame("/ui/numeric_keypad.dat", 2);
		keys = new ArrayList();
		keys.add(new KeyButton("C", "c", KeyAction.CLEAR));
		keys.add(new KeyButton("\u2190", "e", KeyAction.BACK_SPACE));
		keys.add(new KeyButton("0", "0", KeyAction.INPUT));
		keys.add(new KeyButton("1", "1", KeyAction.INPUT));
		keys.add(new KeyButton("2", "2", KeyAction.INPUT));
		keys.add(new KeyButton("3", "3", KeyAction.INPUT));
		keys.add(new KeyButton("4", "4", KeyAction.INPUT));
		keys.add(new KeyButton("5", "5", KeyAction.INPUT));
		keys.add(new KeyButton("6", "6", KeyAction.INPUT));
		keys.add(new KeyButton("7", "7", KeyAction.INPUT));
		keys.add(new KeyButton("8", "8", KeyAction.INPUT));
		keys.add(new KeyButton("9", "9", KeyAction.INPUT));
	}

	private void handleKey(KeyButton keybutton)
	{
		switch(keybutton.getAction())
		{
		default:
			return;

		case INPUT:
			long l = Long.parseLong(keybutton.getLabel());
			inputNumber(l);
			return;

		case CLEAR:
			clear();
			return;

		case BACK_SPACE:
			backspace();
			return;

		case BILLION:
			promoteToHigh();
			return;

		case TEN_THOUSAND:
			promoteToMid();
			return;

		// DONE only finishes when the total is nonzero. finished stays set until reset().
		case DONE:
			if(hasValue())
				finished = true;
			return;

		case MAX:
			splitValue();
			return;
		}
	}

	/**
	 * Removes one unit digit at a time. Once digits is empty, the whole midPart (or else highPart)
	 * moves down into digits, so mid "12" becomes digits "12". Mode returns to VALUE once both
	 * larger parts are empty.
	 */
	private void backspace()
	{
		if(digits.length() > 0)
		{
			digits = digits.substring(0, digits.length() - 1);
		} else
		if(midPart.length() > 0)
		{
			digits = midPart;
			midPart = "";
		} else
		if(highPart.length() > 0)
		{
			digits = highPart;
			highPart = "";
		}
		if(midPart.length() == 0 && highPart.length() == 0)
			mode = InputMode.VALUE;
	}

	/**
	 * Does nothing if digits is empty or "0", or if the mid part is already filled. promoteToHigh
	 * applies the same rule to the high part.
	 */
	private void promoteToMid()
	{
		if(isZero())
			return;
		if(midPart.length() == 0)
		{
			midPart = digits;
			digits = "";
			mode = InputMode.SIGN;
			normalize();
		}
	}

	private void promoteToHigh()
	{
		if(isZero())
			return;
		if(highPart.length() == 0)
		{
			highPart = digits;
			digits = "";
			mode = InputMode.SIGN;
			normalize();
		}
	}

	/**
	 * In SIGN mode with the default limit 2147483647 and units of 100000000 and 10000, this gives
	 * high 21, rest 47483647, mid 4748 and low 3647.
	 */
	private void splitValue()
	{
		if(mode == InputMode.VALUE)
		{
			digits = String.valueOf(limit);
		} else
		{
			long high = limit / highUnit;
			long rest = limit - high * highUnit;
			long mid = rest / midUnit;
			long low = rest - mid * midUnit;
			highPart = String.valueOf(high);
			midPart = String.valueOf(mid);
			digits = String.valueOf(low);
		}
	}

	/**
	 * Each part's string is read as a count of its unit. An empty part counts as 0.
	 */
	private long highValue()
	{
		if(highPart.length() > 0)
			return Long.parseLong(highPart) * highUnit;
		else
			return 0L;
	}

	private long midValue()
	{
		if(midPart.length() > 0)
			return Long.parseLong(midPart) * midUnit;
		else
			return 0L;
	}

	private long lowValue()
	{
		if(digits.length() > 0)
			return Long.parseLong(digits);
		else
			return 0L;
	}

	/**
	 * limit is the largest value the total may reach. finished is set by DONE, and keys is built
	 * by the chosen layout.
	 */
	private long limit;
	private String digits;
	private String midPart;
	private String highPart;
	private boolean finished;
	private List keys;
	private InputMode mode;
	private int position[];
	private final long midUnit;
	private final long highUnit;
	private final int frameOne = 1;
	private final int frameTwo = 2;
	/**
	 * The first path is loaded as the layout's base, and the other two are added to it as bitmaps.
	 */
	private static final String partPaths[] =
	{
		"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
	};

	/**
	 * Test mode 0 uses units of 10000 and 100000000. Every other mode uses 1000000 and 1000000000.
	 * reset() must come after the units are set because it starts in VALUE mode with empty parts.
	 */
	private NumericKeypad()
	{
		String reportDir = ReportConfig.reportDir;
		String sharedResPath = "/ui/numeric_keypad.dat";
		NativeUImanager.loadSsaFile(reportDir, sharedResPath, partPaths[0], 0.0F);
		NativeUImanager.AddBmpFile(reportDir, sharedResPath, partPaths[1]);
		NativeUImanager.AddBmpFile(reportDir, sharedResPath, partPaths[2]);
		position = new int[2];
		
		if(ReportConfig.getTestMode() == 0)
		{
			highUnit = 100000000;
			midUnit = 10000;
		}else{
			highUnit = 1000000000;
			midUnit = 1000000;
		}
		
		reset();
		setLimit(2147483647L);
	}
}
