/*
 * Records the outcome of a report sent through RequestManager: failures and successes are logged
 * and counted in Stats, with the report name appended to the key.
 */
package cn.dm.android.net;

import cn.dm.android.util.Stats;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Response;

class ReportCallback implements ResponseCallback {

    final RequestManager manager;
    final String reportName;

    ReportCallback(RequestManager manager, String reportName) {
        this.manager = manager;
        this.reportName = reportName;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        manager.logger.error("send report failed:" + reportName);
        Stats.record(manager.context, "report_fail_" + reportName);
    }

    @Override
    public void onSuccess(Response response) {
        manager.logger.debug("send report success:" + reportName);
        // Only state_report clears Stats, and it does so before this success is recorded, so the
        // new report_success_state_report entry survives the clear.
        if ("state_report".equals(reportName)) {
            manager.logger.debug("state report complete, clear");
            Stats.clear(manager.context);
        }
        Stats.record(manager.context, "report_success_" + reportName);
    }
}
