/*
 * Reports bytes that violate the framing rules, such as an unknown type or version. As an
 * IOException it passes through the decoders' existing throws clauses.
 */
package com.zalrino.messageplatform.io.codec;

import java.io.IOException;

public class IOFormatException extends IOException {

	private static final long serialVersionUID = 3436170094331267876L;

	public IOFormatException() {
		super();
	}

	public IOFormatException(String msg) {
		super(msg);
	}

	public IOFormatException(Throwable cause) {
		super(cause);
	}

	public IOFormatException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
