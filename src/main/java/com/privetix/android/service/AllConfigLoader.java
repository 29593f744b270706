/*
 * Fetches the service's url as a runnable task and stores the response text back into the
 * service's httpGerResultString field.
 */
package com.privetix.android.service;

import com.privetix.android.util.ScreenUtil;

class AllConfigLoader implements Runnable {
	final AllConfigService service;

	AllConfigLoader(AllConfigService service) {
		this.service = service;
	}

	@Override
	public void run() {
		synchronized (service.httpGerResultString) {
			service.httpGerResultString = ScreenUtil.getContent(service.url);
		}
	}
}
