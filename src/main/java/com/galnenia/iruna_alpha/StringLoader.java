/*
 * Loads one language's string table from an XML asset and hands it to ISFramework. load picks the
 * file by language index, and parse runs a SAX parser whose handler collects string elements into
 * a name-to-text map. A parser error yields an empty map, while a failed file open keeps the
 * previous table.
 */
package com.galnenia.iruna_alpha;

import android.content.res.AssetManager;

import app.config.CrashReporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringLoader{
	private static final String[] REGION_FILES = {
		"region/region_japan.zip",
		"region/region_english.zip",
		"region/region_taiwan.zip",
		"region/region_thailand.zip",
		"region/region_german.zip"
    };

    private static final String[] STRING_FILES = {
		"strings_japan.xml",
		"strings_english.xml",
		"strings_taiwan.xml",
		"strings_thailand.xml",
		"strings_german.xml"
    };
    private static StringLoader instance = new StringLoader();
    private int language;
    private HashMap strings;

    /**
     * Ordinals 0 to 4 match the order of STRING_FILES, which load indexes directly.
     */
    public enum Language {
    	l_JAPAN,
    	l_ENGLISH,
    	L_TAIWAN,
    	L_THAILAND,
    	L_GERMAN,
    }

    /**
     * Holds the element being parsed; all three fields are reset to empty at each element start
     * and end.
     */
    private class StringEntry {
    	public StringEntry() {
    		clear();
    	}
    	
    	public void clear() {
    		name = "";
    		tag = "";
    		text = "";
    	}
    	
    	String name;
    	String tag;
    	String text;
    }
    
    private class XmlStringHandler extends DefaultHandler {
    	public XmlStringHandler() {
    		strings = new HashMap();
    		currentEntry = new StringEntry();
    	}
    	
    	@Override
    	public void startDocument() {
    	}

    	@Override
    	public void endDocument() throws SAXException {
    		super.endDocument();
    	}
    	
    	/**
    	 * SAX may deliver an element's text in several chunks, so each chunk is appended.
    	 */
    	@Override
    	public void characters(char[] ch, int start, int length) {
    		try {
    			String temp = new String(ch, start, length);
    			currentEntry.text += temp;
    		} catch (Exception ex) {
    		   CrashReporter.report(ex);
    		}
    	}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			// Example: <string name="ok">OK</string> stores "ok" -> "OK". A repeated name
			// overwrites the earlier text, and empty text or another element name is not stored.
			if (currentEntry.tag.equals("string") && currentEntry.text.length() != 0 && currentEntry.name.length() != 0) strings.put(currentEntry.name, currentEntry.text);
			currentEntry.clear();
		}

		@Override
		public void startElement(String uri, String localName,
				String name, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			currentEntry.clear();
			// The key is the first attribute by position, whatever its name. An element with no
			// attributes leaves tag empty and is never stored.
			if (attributes.getLength() > 0) {
				currentEntry.tag = name;
				currentEntry.name = attributes.getValue(0);
			}
		}
    	
    	/**
    	 * Shadows the outer strings field; this is the map parse returns.
    	 */
    	public HashMap strings;
    	public StringEntry currentEntry;
    }
    
	/**
	 * Starts as Japanese with an empty table until load runs.
	 */
	private StringLoader() {
		language = Language.l_JAPAN.ordinal();
		strings = new HashMap();
	}
	
	public static StringLoader getInstance() {
		return instance;
	}
	
	/**
	 * An index outside 0 to 4 throws from the array lookup. After an IOException the old table is
	 * passed on again.
	 */
	public void load(int language) {
		this.language = language;
		AssetManager assetManager = ISFramework.getActivity().getResources().getAssets();
		InputStream inp;
		try {
			inp = assetManager.open(STRING_FILES[language]);
			strings = StringLoader.getInstance().parse(inp);
		} catch (IOException e) {
		   CrashReporter.report(e);
		}

		ISFramework.setStrings(strings);
	}

	/**
	 * Each successful parse returns a new map; configuration and SAX errors are reported and yield
	 * an empty map.
	 */
	public HashMap parse(InputStream inp) throws IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		
		try {
			sp = spf.newSAXParser();
			XmlStringHandler handler = new XmlStringHandler();
			sp.parse(inp, handler);
			return handler.strings;
		} catch (ParserConfigurationException e) {
		   CrashReporter.report(e);
		} catch (SAXException e) {
		   CrashReporter.report(e);
		}
		
		return new HashMap();
	}
}
