package com.telbeza.constellation.repository.utils;

import java.io.UnsupportedEncodingException;
import java.text.BreakIterator;

public abstract class StringUtils {

    private static final String TAG = StringUtils.class.getName();

    public static String stringByAddingPercentEscapesUsingEncoding(String s) {
        try {
            return stringByAddingPercentEscapesUsingEncoding(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Java platforms are required to support UTF-8");
        }
    }
    
    /**
     * Percent-encodes each byte of the encoded string except printable ASCII outside the listed
     * set. For example, "a b" gives "a%20b" and "é" in UTF-8 gives "%C3%A9". Characters like '/',
     * '?', '&' and '=' are left as is.
     */
    public static String stringByAddingPercentEscapesUsingEncoding (String s, String encoding) throws UnsupportedEncodingException {
        byte rawdata[] = s.getBytes(encoding);
        final int rawlen = rawdata.length;
        StringBuilder sb = new StringBuilder(rawlen);
        for (int i = 0; i != rawlen; ++i) { 
            int c = rawdata[i];
            // Java bytes are signed, so values above 127 arrive negative. Adding 256 restores 0 to
            // 255 for the comparisons and hex output.
            if (c < 0) {
                c += 256;
            }
            if (c <= 0x20 || c >= 0x7f || c == '"' || c == '%'
                    || c == '<' || c == '>' || c == ' ' || c == '['
                    || c == '\\' || c == ']' || c == '^' || c == '`'
                    || c == '{' || c == '|' || c == '}') {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char)c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Null and empty input are returned unchanged; only the first char is altered.
     */
    public static String capitalizeFirstLetter(String original){
    	if(original == null || original.length() == 0){
    		return original;
    	}
    	return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
    
    /**
     * Truncates the given string after the given number of words. If truncated, no ellipse or other affordance is applied.
	 *
     * @param numWords number of words after which to truncate
     * @param text string to truncate
     * @return truncated string
     */
    public static String truncateAfterWords(int numWords, String text) {
    	if(text == null){
    		return null;
    	}

    	BreakIterator wordIterator = BreakIterator.getWordInstance();
    	wordIterator.setText(text);

    	int wordCount = 0;
    	int pos = 0;

    	// Each word boundary that starts with a letter counts as a word
    	while (wordCount < numWords && pos != BreakIterator.DONE && pos < text.length()) {
    		int codePoint = text.codePointAt(pos);
    		if (Character.isLetter(codePoint)) {
    			wordCount += 1;
    		}
    		pos = wordIterator.next();
    	}

    	if (pos != BreakIterator.DONE && pos < text.length()) {
    		return text.substring(0, pos);
    	}

    	return text;
    }
}
