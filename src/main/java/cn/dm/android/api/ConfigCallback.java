/*
 * Adapts a config fetch started by PointsManager.checkConfig: a non-empty response is parsed into
 * ConfigData, stored in the shared ConfigHolder, and only then echoed to the caller's callback
 * with the raw content. A response that fails to parse is counted in Stats and the caller is not
 * called back, while request errors are passed on and logged.
 */
package cn.dm.android.api;

import android.text.TextUtils;

import cn.dm.android.util.Stats;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ConfigData;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Response;
import cn.dm.android.net.ConfigHolder;

class ConfigCallback implements ResponseCallback {

    final PointsManager manager;
    final ResponseCallback callback;

    ConfigCallback(PointsManager manager, ResponseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Response response) {
        manager.logger.debug("Receive config response");
        // A null or empty body skips parsing and storing, and the caller's callback is not invoked
        // at all.
        if (response != null && !TextUtils.isEmpty(response.content)) {
            ConfigData configData = ConfigData.parse(response.content);
            if (configData != null) {
                // Storing before forwarding means the caller can already read ConfigHolder.get()
                // inside its own onSuccess.
                ConfigHolder.set(configData);
                if (callback != null) {
                    callback.onSuccess(new Response(response.content));
                }
            } else {
                Stats.record(manager.context, "resp_configparseerr");
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (callback != null) {
            callback.onError(errorInfo);
        }

        manager.logger.error("出现异常-> code:[" + errorInfo.getCode() + "] text:["
                             + errorInfo.getMessage() + "]");
    }
}
