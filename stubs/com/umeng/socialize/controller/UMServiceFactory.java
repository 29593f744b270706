// Stands in for the Umeng social share SDK's UMServiceFactory.
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {

	private static final HashMap<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	/** One service per descriptor, made on first request. */
	public static UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			services.put(descriptor, service);
		}
		return service;
	}
}
