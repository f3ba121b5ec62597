/*
 * Masks listed words in text while leaving allowed words intact, using one lazily created shared
 * instance. The constructor reads a common list and a list for languages[1] for both word kinds
 * from entries of ngword.zip. Lines that AbnormalPanel.classify reports as nonzero are expanded
 * into several entries. buildPatterns joins each list into a single one-group alternation.
 * filter() first replaces every blocked match with asterisks of the same length, then copies the
 * original text back wherever an allowed word matches the original input. Because masking never
 * changes the length, positions found in the original line up with the masked string.
 */
package app.input;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfanityFilter
{
	private static ProfanityFilter instance;
	private final String languages[] =
	{
		"jp", "en", "en", "kr", "tw", "th"
	};
	private List ngWords;
	private List safeWords;
	private String ngPattern;
	private String safePattern;

	private ProfanityFilter()
	{
		ngPattern = null;
		safePattern = null;
		loadNgWords("ng/ng_word.dat");
		loadNgWords("ng/ng_word_" + languages[1] + ".dat");
		loadSafeWords("safe/safe_word.dat");
		loadSafeWords("safe/safe_word_" + languages[1] + ".dat");
		buildPatterns();
	}

	public static ProfanityFilter getInstance()
	{
		if(instance == null)
			instance = new ProfanityFilter();
		return instance;
	}

	/**
	 * Each pass masks the first match found in the text as it stands, then searches again. The
	 * loop ends on the first pass that changes nothing, for example "a bad day" becomes "a ***
	 * day". An empty pattern returns the input unchanged.
	 */
	private String maskNgWords(String s)
	{
		String s1 = s;
		if(ngPattern != null && ngPattern.length() != 0)
		{
			String s2;
			// 66 = CASE_INSENSITIVE | UNICODE_CASE; repeat until nothing more gets masked
			for(Pattern pattern = Pattern.compile(ngPattern, 66); ; s1 = s2)
			{
				s2 = s1;
				Matcher matcher = pattern.matcher(s1);
				if(matcher.find())
				{
					// The pattern has one outer group, so groupCount() is 1 and only group 0 (the
					// whole match) is masked on each pass.
					int j = matcher.groupCount();
					s2 = s1;
					int i = 0;
					while(i < j) 
					{
						String s3 = matcher.group(i);
						int k = matcher.start(i);
						int l = matcher.end(i);
						String s4 = "";
						for(int i1 = 0; i1 < s3.length(); i1++)
							s4 = s4 + "*";

						s2 = s2.substring(0, k) + s4 + s2.substring(l, s2.length());
						i++;
					}
				}
				if(s2.equals(s1))
					return s2;
			}
		}
		return s1;
	}

	/**
	 * current is the original text with each allowed match starred, so the next find moves past
	 * it. Meanwhile the same span in the masked string is overwritten with the original
	 * characters. For example, if "ass" is blocked and "class" is allowed, "class" is first masked
	 * to "cl***" and then restored to "class".
	 */
	private String restoreSafeWords(String s, String s1)
	{
		String s2 = s1;
		if(safePattern == null || safePattern.length() == 0)
			return s2;
		String s3;
		String current = s;
		// Puts the original text back into the masked string wherever a safe word matches
		for(Pattern pattern = Pattern.compile(safePattern, 66); ; current = s3)
		{
			s3 = current;
			Matcher matcher = pattern.matcher(current);
			if(matcher.find())
			{
				int j = matcher.groupCount();
				s3 = current;
				int i = 0;
				while(i < j) 
				{
					String s4 = matcher.group(i);
					int k = matcher.start(i);
					int l = matcher.end(i);
					String s5 = "";
					for(int i1 = 0; i1 < s4.length(); i1++)
						s5 = s5 + "*";

					s3 = s3.substring(0, k) + s5 + s3.substring(l, s3.length());
					s2 = s2.substring(0, k) + s.substring(k, l) + s2.substring(l, s2.length());
					i++;
				}
			}
			if(s3.equals(current))
				return s2;
		}
	}

	/**
	 * Each list is built only once, while its pattern is still null. An empty or missing list
	 * gives "", which turns that step off in filter(). Each word goes through
	 * TextInput.escapeRegex before being joined with "|".
	 */
	private void buildPatterns()
	{
		if(ngPattern == null)
			if(ngWords == null || ngWords.size() == 0)
			{
				ngPattern = "";
			} else
			{
				ngPattern = "(";
				Iterator iterator = ngWords.iterator();
				int i = 0;
				do
				{
					if(!iterator.hasNext())
						break;
					String s2 = (String)iterator.next();
					if(i > 0)
						ngPattern = ngPattern + "|";
					ngPattern = ngPattern + TextInput.escapeRegex(s2);
					i++;
				} while(true);
				ngPattern = ngPattern + ")";
			}
		if(safePattern == null)
			if(safeWords == null || safeWords.size() == 0)
			{
				safePattern = "";
			} else
			{
				safePattern = "(";
				Iterator iterator1 = safeWords.iterator();
				int j = 0;
				do
				{
					if(!iterator1.hasNext())
						break;
					String s = (String)iterator1.next();
					if(j > 0)
						safePattern = safePattern + "|";
					safePattern = safePattern + TextInput.escapeRegex(s);
					j++;
				} while(true);
				safePattern = safePattern + ")";
			}
	}

	/**
	 * The list is created even when the zip entry is empty. Lines are read as UTF-8. Any exception
	 * ends loading quietly, keeping the words already added. loadSafeWords follows the same steps
	 * for the allowed list.
	 */
	private void loadNgWords(String s)
	{
		if(ngWords == null)
			ngWords = new ArrayList();
		byte abyte0[] = NativeUnzip.getZipedFile("ngword.zip", s);
		if(abyte0.length == 0)
			return;
		try
		{
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(bytearrayinputstream, "UTF-8"));
			do
			{
				String s1 = bufferedreader.readLine();
				if(s1 == null)
					break;
				short word0 = AbnormalPanel.classify(s1);
				if(word0 != 0)
				{
					ArrayList arraylist = new ArrayList();
					AbnormalPanel.expand(word0, arraylist, s1);
					String s2;
					for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ngWords.add(s2))
						s2 = (String)iterator.next();

				} else
				{
					ngWords.add(s1);
				}
			} while(true);
			bytearrayinputstream.close();
			bufferedreader.close();
		}
		catch(Exception exception)
		{
			return;
		}
	}

	private void loadSafeWords(String s)
	{
		if(safeWords == null)
			safeWords = new ArrayList();
		byte abyte0[] = NativeUnzip.getZipedFile("ngword.zip", s);
		if(abyte0.length == 0)
			return;
		try
		{
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(bytearrayinputstream, "UTF-8"));
			do
			{
				String s1 = bufferedreader.readLine();
				if(s1 == null)
					break;
				short word0 = AbnormalPanel.classify(s1);
				if(word0 != 0)
				{
					ArrayList arraylist = new ArrayList();
					AbnormalPanel.expand(word0, arraylist, s1);
					String s2;
					for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); safeWords.add(s2))
						s2 = (String)iterator.next();

				} else
				{
					safeWords.add(s1);
				}
			} while(true);
			bytearrayinputstream.close();
			bufferedreader.close();
		}
		catch(Exception exception)
		{
			return;
		}
	}

	public String filter(String s)
	{
		String s1 = maskNgWords(s);
		return restoreSafeWords(s, s1);
	}

	/**
	 * Returns the live list rather than a copy, so changes made by a caller affect it directly.
	 */
	public List getNgWords()
	{
		return ngWords;
	}

	public List getSafeWords()
	{
		return safeWords;
	}
}
