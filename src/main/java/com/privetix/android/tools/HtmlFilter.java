package com.privetix.android.tools;

public class HtmlFilter {

	/**
	 * Plain text of an HTML fragment: script and style blocks and all tags are removed.
	 */
	public static String Html2Text(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		text = text.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		text = text.replaceAll("(?s)<[^>]+>", "");
		return text;
	}
}
