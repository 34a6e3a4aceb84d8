package com.quavonex.panoramiclive;

import android.os.Looper;

import com.quavonex.panoramiclive.util.ClickUtils;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in behind the JVM's proxy setting, and waiting for replies. */
public final class TestSupport {
    /**
     * Static: one server for the whole JVM, started on first use and shared by every test class.
     */
    private static BackendServer server;

    /**
     * Starts the backend stand-in once and points every HTTP request of the app at it. Each test
     * starts as a fresh process would: with no earlier taps in ClickUtils (its statics outlive a test
     * while the clock starts again).
     */
    public static synchronized BackendServer server() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickUtils.class, "lastClickTimes")).clear();
        // start(0) lets the system pick a free port; port() reports the one it chose.
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        // The proxy settings are written on every call, not only at start, so a call here undoes
        // the port change made by offline().
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // https:// hosts: CONNECT through the stand-in's HTTPS proxy, trusting its self-signed certificate
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.httpsProxyPort()));
        // The JVM reads the trust store settings when its default SSL context is first created.
        // They must be in place before the first HTTPS call.
        System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        return server;
    }

    /** Points the app's requests at a closed port (no kept-alive connection) until server() is called again. */
    public static void offline() {
        // Nothing listens on port 1, so new plain-HTTP connections fail. The HTTPS proxy setting
        // is left as it is.
        System.setProperty("http.proxyPort", "1");
        // Idle pooled connections would otherwise keep reaching the server and ignore the new
        // proxy port.
        com.quavonex.panoramiclive.http.OKHttp.getOkhttpClient().connectionPool().evictAll();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 s deadline; the assert fails the test rather than letting it hang.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so an already-true condition returns after
        // only the final idle below.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives OkHttp's threads time to deliver replies, which are then posted to the
                // main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the last reply posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private TestSupport() {
    }
}
