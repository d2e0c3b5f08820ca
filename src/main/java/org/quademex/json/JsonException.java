/*
 * Unchecked exception that carries either a message or a wrapped cause from JSON handling.
 */
package org.quademex.json;

/**
 * JSON引擎异常
 */
public class JsonException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause);
	}
}
