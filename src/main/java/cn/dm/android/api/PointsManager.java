/*
 * Exposes the points SDK through one process-wide instance built on the application context; most
 * calls are handed straight to its RequestManager, which does the network work. Configuration
 * lives in the static ConfigHolder: checkConfig answers from it when present and otherwise fetches
 * it through ConfigCallback, sendReport reads its report URL, and setUserId initializes it for a
 * user.
 */
package cn.dm.android.api;

import android.content.Context;
import android.text.TextUtils;

import cn.dm.android.util.Logger;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ConfigData;
import cn.dm.android.model.Response;
import cn.dm.android.net.Action;
import cn.dm.android.net.ConfigHolder;
import cn.dm.android.net.RequestManager;

/**
 * 积分管理类，单例模式，管理所有积分相关操作，包括积分查询，积分消费，任务列表获取，配置获取，状态回报等
 */
public class PointsManager {
    /**
     * 实例
     */
    private static PointsManager instance;

    /**
     * 日志对象
     */
    Logger logger = new Logger(PointsManager.class.getSimpleName());
    
    /**
     * 请求发起管理器
     */
    private RequestManager requestManager;
    
    /**
     * 上下文对象
     */
    Context context;
    
    /**
     * 构造方法，初始化RequestManager对象
     */
    private PointsManager(Context context) {
        // Keeping the application context instead of the caller's avoids holding a short-lived
        // Activity for the life of the singleton.
        this.context = context.getApplicationContext();
        requestManager = new RequestManager(this.context);
    }
    
    /**
     * 生成PointsManager单例对象
     */
    public static PointsManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new PointsManager(context);
        }
        return instance;
    }
   
    /**
     * 获取配置：已有配置时直接回调，否则异步请求配置
     */
    public void checkConfig(ResponseCallback callback) {
        logger.debug("Start to checkConfig");
        // When config is already stored the callback runs synchronously on the caller's thread
        // with the stored content, and no request is made.
        if (ConfigHolder.get() != null) {
            if (callback != null) {
                callback.onSuccess(new Response(ConfigHolder.get().getContent()));
            }
        } else {
            requestManager.fetchConfig(new ConfigCallback(this, callback));
        }
    }
    
    /**
     * 积分查询流程
     */
    public void queryPoints(ResponseCallback callback) {
        requestManager.queryPoints(callback);
    }

    /**
     * 查询任务详情
     */
    public void queryDetails(int offerId, ResponseCallback callback) {
        requestManager.queryDetails(offerId, callback);
    }

    /**
     * 外部调用的刷新offerlist的数据方法,传入listener.
     */
    public void getOfferList(String listId, ResponseCallback callback) {
        logger.debug("Start to get offer list");
        requestManager.getOfferList(listId, callback);
    }

    /**
     * 积分消费流程
     */
    public void consumeOffer(String offerId, ResponseCallback callback) {
        requestManager.consumeOffer(offerId, callback);
    }

    /**
     * 发起一个重新打开任务的请求
     */
    public void reopenOffer(String offerId, ResponseCallback callback) {
        requestManager.reopenOffer(offerId, callback);
    }

    /**
     * 回报流程
     */
    public void report(String reportName, String content) {
        logger.debug("Start to do report:" + reportName);
        sendReport(reportName, content);
    }

    /**
     * 发送回报数据，优先使用配置中的回报地址，否则使用默认地址
     */
    private void sendReport(String reportName, String content) {
        String url = Action.DEFAULT_URL;
        // An absent config or a blank report URL falls back to Action.DEFAULT_URL.
        if (ConfigHolder.get() != null && !TextUtils.isEmpty(ConfigHolder.get().getReportUrl())) {
            url = ConfigHolder.get().getReportUrl();
        }
        requestManager.sendReport(url, reportName, content);
    }

    /**
     * 设置用户ID
     */
    public void setUserId(String uid) {
        ConfigHolder.init(context, uid);
    }

    /**
     * 清除配置数据
     */
    public void clearConfig() {
        // After clearing, the next checkConfig finds nothing stored and requests a fresh config.
        ConfigHolder.set((ConfigData)null);
    }
}
