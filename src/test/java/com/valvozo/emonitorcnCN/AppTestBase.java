package com.valvozo.emonitorcnCN;

import android.os.Looper;

import com.valvozo.emonitorcnCN.network.ApiClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a MockWebServer that answers each request by its command with the reply the
 * test put in {@link #replies}, the emonitor.server setting pointed at it, and a wait that runs the
 * main looper while the app's background tasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MockWebServer server;
	protected final Map<String, String> replies = new HashMap<String, String>();
	/** Each request's decoded param, in order. */
	protected final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				String param;
				try {
					param = URLDecoder.decode(path.substring(path.indexOf("param=") + 6),
							path.contains("GetUser2") || path.contains("GetPsInfo3") ? "UTF-8" : "GB2312");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				requests.add(param);
				String body = replies.get(param.split("[|*]")[0]);
				return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
			}
		});
		server.start();
		String url = server.url("/").toString();
		System.setProperty("emonitor.server", url.substring(0, url.length() - 1));
		ApiClient.applyServerSetting();
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("emonitor.server");
		server.shutdown();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
