/*
 * Tests NetworkUtils under Robolectric against a loopback HTTP server that answers 200 only to a
 * POST for PAGE and 404 to everything else. Connectivity cases are set up through shadowed
 * ConnectivityManager network info. The request tests stop the server partway through to get the
 * false result. Each test starts its own server in serve and shuts it in stop.
 */
package org.cocos2dx.cpp;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    static final String PAGE = "/bai-hat/Tu-Ky-MTV/ZW69U667.html";
    Context context = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void serve() throws Exception {
        // Binding port 80 needs that port to be free and the right to bind it; a backlog of 0 lets
        // the system pick its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", e -> {
            boolean page = e.getRequestMethod().equals("POST") && e.getRequestURI().getPath().equals(PAGE);
            // A length of -1 sends no body, so the client sees only the status code.
            e.sendResponseHeaders(page ? 200 : 404, -1);
            e.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * A null connected value leaves no NetworkInfo at all for that type, which is a different case
     * from a disconnected one.
     */
    static NetworkInfo info(Boolean connected, int type) {
        return connected == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void isNetworkOnlineChecksWifiThenMobile() {
        // Each row is the wifi state, the mobile state and the expected result. For example,
        // {null, true, true} has no wifi info, but mobile is connected, so the result is still
        // online.
        Boolean[][] cases = {{true, false, true}, {false, true, true}, {null, true, true},
                {false, false, false}, {null, null, false}};
        ConnectivityManager con = context.getSystemService(ConnectivityManager.class);
        for (Boolean[] c : cases) {
            shadowOf(con).setNetworkInfo(TYPE_WIFI, info(c[0], TYPE_WIFI));
            shadowOf(con).setNetworkInfo(TYPE_MOBILE, info(c[1], TYPE_MOBILE));
            assertEquals(c[2], NetworkUtils.isNetworkOnline(context));
        }
    }

    @Test
    public void checkNetworkAvaiablePostsToFixedPage() throws Exception {
        // execute().get() blocks until the background result is ready.
        assertTrue(new NetworkUtils.CheckNetworkAvaiable(context).execute().get());
        server.stop(0);
        assertFalse(new NetworkUtils.CheckNetworkAvaiable(context).execute().get());
    }

    @Test
    public void makeRequestIsTrueOnlyOn200() throws Exception {
        NetworkUtils.CheckNetworkAvaiable task = new NetworkUtils.CheckNetworkAvaiable(context);
        assertTrue(task.makeRequest("http://127.0.0.1" + PAGE));
        assertFalse(task.makeRequest("http://127.0.0.1/missing"));
        // A malformed URL must give false rather than throw.
        assertFalse(task.makeRequest("not a url"));
        server.stop(0);
        assertFalse(task.makeRequest("http://127.0.0.1" + PAGE));
        // A raw socket on a free port (0) plays the server by hand, so the test can write a 200
        // reply and then read until the client closes.
        ServerSocket raw = new ServerSocket(0);
        new Thread(() -> task.makeRequest("http://127.0.0.1:" + raw.getLocalPort())).start();
        Socket s = raw.accept();
        // The timeout limits each read in the loop below to 5000 ms if the client never closes.
        s.setSoTimeout(5000);
        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
        while (s.getInputStream().read() != -1); // the client closes its connection
    }
}
