// Stands in for the Umeng push SDK's registration callback (com.umeng.message.IUmengRegisterCallback).
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
