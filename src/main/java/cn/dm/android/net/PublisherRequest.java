/*
 * Builds publisher-identified requests: buildParams here starts from a copy of the caller's
 * parameters and adds the publisher id, device id, timestamp, OS and app details, and encodeParams
 * turns the map into a query string with Stats.buildQuery. Unlike ExtendedRequest it does not call
 * the base buildParams.
 */
package cn.dm.android.net;

import android.content.Context;

import java.util.HashMap;

import cn.dm.android.util.DeviceInfo;
import cn.dm.android.util.Logger;
import cn.dm.android.util.Stats;
import cn.dm.android.callback.ResponseCallback;

public class PublisherRequest extends BaseRequest {

    private Logger logger = new Logger(PublisherRequest.class.getSimpleName());

    public PublisherRequest(Context context, ResponseCallback callback,
                            HashMap<String, String> params, String url) {
        super(context, callback, params, url);
        buildParams(this.params);
    }

    @Override
    protected String encodeParams(HashMap<String, String> params) {
        return Stats.buildQuery(params);
    }

    @Override
    protected HashMap<String, String> buildParams(HashMap<String, String> params) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // A null params map is allowed and yields a map holding only the fields added below.
        if (params != null) {
            paramMap.putAll(params);
        }

        String pid = ConfigHolder.getPublisherId(context);
        // A null or empty publisher id is logged and the ipb key is left out rather than sent
        // empty.
        if (pid != null && pid.length() > 0) {
            paramMap.put("ipb", pid);
        } else {
            logger.error("publisher id is null or empty!");
        }

        paramMap.put("idv", DeviceInfo.getDeviceId(context));
        // ts is the current wall-clock time in milliseconds, so each build carries a new value.
        paramMap.put("ts", String.valueOf(System.currentTimeMillis()));
        paramMap.put("sv", "020201");
        paramMap.put("ov", DeviceInfo.getOsVersion(context));

        String network = DeviceInfo.getNetworkType(context);
        if (network != null) {
            paramMap.put("network", network);
        }

        paramMap.put("hwmodal", DeviceInfo.getModel(context));
        paramMap.put("carrier", DeviceInfo.getCarrier(context));
        paramMap.put("pkg_name", DeviceInfo.getPackageName(context));
        paramMap.put("pkg_vc", String.valueOf(DeviceInfo.getVersionCode(context)));
        paramMap.put("pkg_vn", DeviceInfo.getVersionName(context));
        paramMap.put("app_name", DeviceInfo.getAppName(context));
        return paramMap;
    }
}
