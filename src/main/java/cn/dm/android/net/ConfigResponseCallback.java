/*
 * Receives the config fetch that RequestManager issues for itself: it stores a parsed ConfigData
 * in ConfigHolder, counts parse failures or request errors in Stats, and on every outcome calls
 * manager.resumePending. Unlike the api ConfigCallback it forwards nothing to a caller.
 */
package cn.dm.android.net;

import android.text.TextUtils;

import cn.dm.android.util.Stats;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ConfigData;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Response;

class ConfigResponseCallback implements ResponseCallback {

    final RequestManager manager;

    ConfigResponseCallback(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Response response) {

        manager.logger.debug("Receive config response");
        if (response != null && !TextUtils.isEmpty(response.content)) {
            ConfigData configData = ConfigData.parse(response.content);
            if (configData != null) {
                ConfigHolder.set(configData);
            } else {
                Stats.record(manager.context, "resp_configparseerr");
            }
        }

        // This runs even when parsing failed or the body was empty, so resuming pending work does
        // not depend on receiving a usable config.
        manager.resumePending();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {

        manager.logger.error("出现异常-> code:[" + errorInfo.getCode() + "] text:["
                             + errorInfo.getMessage() + "]");
        Stats.record(manager.context, "resp_configerr");

        manager.resumePending();
    }
}
