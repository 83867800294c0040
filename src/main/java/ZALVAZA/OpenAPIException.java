/*
 * Carries an error message and an optional code as public fields. It extends Throwable directly,
 * so catch blocks for Exception do not catch it.
 */
package ZALVAZA;

public class OpenAPIException extends Throwable {
	private static final long serialVersionUID = 1L;
	public String message;
	public String code;

	//Exception Handling
	public OpenAPIException(String message, String code) {
		this.message = message;
		this.code = code;
	}

	/**
	 * Leaves code null, which toString prints as code=null.
	 */
	public OpenAPIException(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "OpenAPIException [message=" + message + ", code=" + code + "]";
	}

}
