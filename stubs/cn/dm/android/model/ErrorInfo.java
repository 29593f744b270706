// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.model.ErrorInfo).
package cn.dm.android.model;

public class ErrorInfo {

	private final String code;
	private final String message;

	public ErrorInfo(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
