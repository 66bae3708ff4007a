/*
 * An unchecked exception whose four constructors pass the message and/or cause straight to
 * RuntimeException, so it needs no throws clause.
 */
package vdcs.util.struct;

public class utilReflectException extends RuntimeException {
	
	private static final long serialVersionUID = -6213149635297151442L;

	public utilReflectException(String message) {
		super(message);
	}

	public utilReflectException(String message, Throwable cause) {
		super(message, cause);
	}

	public utilReflectException() {
		super();
	}

	public utilReflectException(Throwable cause) {
		super(cause);
	}

}
