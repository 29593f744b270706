package com.privetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.loopj.android.http.AsyncHttpClient;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.TestPrivetixApplication;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.tools.thirdParty.AdControler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the jobs' tests: the back-end stand-in runs, the device has an id (TestPrivetixApplication),
 * and until() runs the main looper, its clock moving on, while requests reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPrivetixApplication.class)
public abstract class AppTest {

    /**
     * Each class starts as a new process would: the stand-in's data as its data file gives it, and the app's
     * static state as declared, with no cookies (under Robolectric static fields outlive each test's Application).
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
        BackendServer.reload();
        PrivetixApplication.setLogined(false);
        PrivetixApplication.isQQLogin = false;
        PrivetixApplication.loginUserInfo = null;
        PrivetixApplication.userExtraInfo = null;
        PrivetixApplication.vipLevel = null;
        AdControler.mAdControler = null;
        PrivetixApplication.wallInitSucceed = false;
        PrivetixApplication.taskOrders = null;
        ((DefaultHttpClient) AsyncNetClient.getHttpClient()).getCookieStore().clear();
        ((DefaultHttpClient) HttpClient2.getHttpClient()).getCookieStore().clear();
    }

    private static final List<Runnable> REQUESTS = new ArrayList<Runnable>();

    /**
     * loopj 1.4.4 hands a response to its handler through a weak reference only, and the app keeps
     * none: the app's clients keep their requests here, so no response is collected before the main
     * looper delivers it.
     */
    @Before
    public void keepRequests() {
        REQUESTS.clear();
        AsyncHttpClient[] clients = {ReflectionHelpers.getStaticField(AsyncNetClient.class, "mClient"),
                ReflectionHelpers.getStaticField(HttpClient2.class, "client")};
        for (AsyncHttpClient client : clients) {
            client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
                @Override
                public Future<?> submit(Runnable task) {
                    REQUESTS.add(task);
                    return super.submit(task);
                }
            });
        }
    }

    /** Whether a request whose host and path start so (e.g. "m.gamevideo.example/login.php") reached the stand-in over plain http. */
    public static boolean sentInPlain(String hostAndPath) {
        try {
            BackendServer server = BackendServer.start();
            synchronized (server) {
                return server.plainRequests.stream().anyMatch(request -> request.startsWith(hostAndPath));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** True once the condition holds; false after 20 seconds of real time. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
