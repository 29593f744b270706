/*
 * Extends the base request's parameters with device, app, screen, location, network and hardware
 * details before sending. It calls super.buildParams first and adds keys on top of the returned
 * map, so a key set here replaces one of the same name from the base. Location keys are added only
 * when the stored config enables them, and the network key only when a type is known.
 */
package cn.dm.android.net;

import android.content.Context;

import java.util.HashMap;

import cn.dm.android.storage.Prefs;
import cn.dm.android.util.DeviceInfo;
import cn.dm.android.callback.ResponseCallback;

public class ExtendedRequest extends BaseRequest {

    public ExtendedRequest(Context context, ResponseCallback callback,
                           HashMap<String, String> params, String url) {
        super(context, callback, params, url);
    }

    @Override
    protected HashMap<String, String> buildParams(HashMap<String, String> params) {
        HashMap<String, String> paramMap = super.buildParams(params);
        paramMap.put("hwmodal", DeviceInfo.getModel(context));
        paramMap.put("carrier", DeviceInfo.getCarrier(context));
        paramMap.put("so", DeviceInfo.getScreenOrientation(context));
        paramMap.put("sw", String.valueOf(DeviceInfo.getScreenWidth(context)));
        paramMap.put("sh", String.valueOf(DeviceInfo.getScreenHeight(context)));
        paramMap.put("sd", String.valueOf(DeviceInfo.getScreenDensity(context)));
        paramMap.put("pkg_name", DeviceInfo.getPackageName(context));
        paramMap.put("pkg_vc", String.valueOf(DeviceInfo.getVersionCode(context)));
        paramMap.put("pkg_vn", DeviceInfo.getVersionName(context));
        paramMap.put("app_name", DeviceInfo.getAppName(context));

        // ConfigHolder.get() is read directly here, so a config must already be stored when these
        // params are built.
        if (ConfigHolder.get().isCoordEnabled()) {
            String coord = DeviceInfo.getCoordinates(context);
            // With coordinates available the map gets coord and coord_ts; without them it gets
            // coord_status instead, and coord_acc is added in both cases.
            if (coord != null) {
                paramMap.put("coord", coord);
                paramMap.put("coord_ts", String.valueOf(DeviceInfo.getCoordTimestamp()));
            } else {
                paramMap.put("coord_status", String.valueOf(DeviceInfo.getCoordStatus()));
            }
            paramMap.put("coord_acc", String.valueOf(DeviceInfo.getCoordAccuracy()));
        }

        String network = DeviceInfo.getNetworkType(context);
        if (network != null) {
            paramMap.put("network", network);
        }

        paramMap.put("ma", DeviceInfo.getMacAddress(context));
        paramMap.put("ama", DeviceInfo.getAltMacAddress(context));
        paramMap.put("an", DeviceInfo.getAndroidId(context));

        paramMap.put("c", "DOWNLOAD,NOTR,TASKS");
        String odin = DeviceInfo.getOdinId(context);
        // A null id is sent as an empty string so the odin1 key is always present.
        paramMap.put("odin1", odin == null ? "" : odin);

        boolean isRoot = DeviceInfo.isRoot();
        paramMap.put("is_root", String.valueOf(isRoot));

        String meminfo = DeviceInfo.getMemoryInfo(context);
        paramMap.put("memoryinfo", meminfo);

        String siminfo = DeviceInfo.getSimInfo(context);
        paramMap.put("siminfo", siminfo);

        String cpuinfo = DeviceInfo.getCpuInfo(context);
        paramMap.put("cpuinfo", cpuinfo);

        // cis is read from preferences rather than DeviceInfo, with null as the default when
        // nothing is stored under "imei_storage".
        String cis = Prefs.of(context).getString("imei_storage", null);
        paramMap.put("cis", cis);

        return paramMap;
    }
}
