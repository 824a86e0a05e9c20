package com.gardatro.tagger.exceptions;

/**
 * A tag or frame could not be read. Unchecked: frame readers catch it around parsing steps that
 * declare nothing.
 */
public class ParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ParseException(Throwable cause) {
		super(cause);
	}
}
