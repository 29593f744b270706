// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.net.Action): the wall service's addresses.
package cn.dm.android.net;

public class Action {

	static final String BASE_URL = "http://ow.domob.example/ow/";

	public static final String DEFAULT_URL = BASE_URL + "report";
}
