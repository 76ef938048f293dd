/*
 * Collects the text inside "paid" and "free" elements while a SAX parser walks a document, and
 * keeps it in one shared data set keyed by the element's local name. startElement resets that
 * key's text and raises its flag, characters appends each text chunk while a flag is up, and
 * endElement lowers the flag. After parsing ends, the caller reads the result through
 * getParsedData.
 */
package com.lorroza.shaveme;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler 
{
	//===========================================================
	// Fields
	//===========================================================
	
	private boolean in_link_paid = false;
	/**
	 * While a flag is true, every character chunk the parser reports is added to that key's text.
	 */
	private boolean in_link_free = false;
	
	private ParsedXMLDataSet myParsedXMLDataSet = new ParsedXMLDataSet();
	
	//===========================================================
	// Methods for/from SuperClass/Interfaces
	//===========================================================
	
	@Override
	public void startDocument() throws SAXException 
	{
		
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		
	}
	
	@Override
	public void startElement(String namespacesURI, String localName, String qName,
			Attributes atts) throws SAXException
	{
		if (localName.equals("paid")) {
			this.in_link_paid = true;
			// Starting from an empty string keeps the later concatenation from yielding "null"
			// plus the text; a second "paid" element replaces the first one's text.
			myParsedXMLDataSet.setExtractedString("paid", "");
		} else if (localName.equals("free")) {
			this.in_link_free = true;
			myParsedXMLDataSet.setExtractedString("free", "");
		}
	}
	
	@Override
	public void endElement(String namespaceURL, String localName, String qName)
	throws SAXException
	{
		if (localName.equals("paid")) {
			this.in_link_paid = false;
		} else if (localName.equals("free")) {
			this.in_link_free = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) 
	{
		// The parser may split one element's text into several chunks, so each is appended; "paid"
		// is tested first, so text goes there if both flags are up.
		if (this.in_link_paid) {
			myParsedXMLDataSet.setExtractedString("paid", myParsedXMLDataSet.getExtractedString("paid") + new String(ch, start, length));
			// Stores the running length, e.g. chunks "ab" then "cde" record 2, then 5.
			myParsedXMLDataSet.setExtractedInt("paid", myParsedXMLDataSet.getExtractedString("paid").length());
		}
		else if (this.in_link_free) {
			myParsedXMLDataSet.setExtractedString("free", myParsedXMLDataSet.getExtractedString("free") + new String(ch, start, length));
			myParsedXMLDataSet.setExtractedInt("free", myParsedXMLDataSet.getExtractedString("free").length());
		}
	}
	
	//===========================================================
	// Methods
	//===========================================================
	
	public ParsedXMLDataSet getParsedData()
	{
		return this.myParsedXMLDataSet;
	}
	
	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================
	
	public class ParsedXMLDataSet 
	{
		private HashMap<String,String> extractedStringMap 	= new HashMap<String,String>();
		private HashMap<String,Integer> extractedIntegerMap = new HashMap<String,Integer>();
				
		public String getExtractedString(String sKey) {
			return this.extractedStringMap.get(sKey);
		}
		public void setExtractedString(String sKey, String extractedString) {
			this.extractedStringMap.put(sKey,extractedString);
		}
		
		/**
		 * Only valid for a key that has received text; otherwise unboxing the null lookup throws
		 * NullPointerException.
		 */
		public int getExtractedInteger(String sKey) {
			return this.extractedIntegerMap.get(sKey);
		}
		public void setExtractedInt(String sKey, int extractedInteger) {
			this.extractedIntegerMap.put(sKey,extractedInteger);
		}
	}
}
