// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.model.Response).
package cn.dm.android.model;

public class Response {

	public final String content;

	public Response(String content) {
		this.content = content;
	}
}
