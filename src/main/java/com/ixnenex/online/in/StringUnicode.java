package com.ixnenex.online.in;

public class StringUnicode {
	/**
	 * Strips leading and trailing white space and folds each inner run of it to one space, so
	 * "  my   song " gives "my song".
	 */
	public String trim(String text) {
		return text.trim().replaceAll("\\s+", " ");
	}
}
