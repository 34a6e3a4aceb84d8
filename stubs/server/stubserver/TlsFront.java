/*
 * Part of the backend stand-in: the same routes over TLS, for the app's https:// placeholder hosts.
 * At start a self-signed certificate naming those hosts is made with the JDK's keytool into a temp
 * PKCS12 store (also the trust store a run points javax.net.ssl.trustStore at), an HttpsServer
 * serves it, and a tiny HTTPS proxy answers "CONNECT host:port" and pipes the bytes to that server,
 * so runs reach it with https.proxyHost/https.proxyPort whatever the host.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class TlsFront {
    /** The hosts the app's https:// URLs name (LoginActivity, WXEntryActivity, VerificationMobileNumberPassword). */
    static final String[] HOSTS = {"live-api.example", "backend.example", "user-host.example", "app-server.example"};
    static final String PASSWORD = "stand-in";

    final Path store;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final ExecutorService pool;

    TlsFront(HttpHandler handler, ExecutorService pool) throws IOException {
        this.pool = pool;
        store = Files.createTempDirectory("stand-in-tls").resolve("stand-in.p12");
        store.toFile().deleteOnExit();
        store.getParent().toFile().deleteOnExit();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-J-XX:TieredStopAtLevel=1", "-genkeypair", "-alias", "stand-in", "-keyalg", "EC",
                "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store.toFile())) { ks.load(in, PASSWORD.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        https.setExecutor(pool);
        https.createContext("/", handler);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    void start() {
        https.start();
        Thread t = new Thread(this::accept, "backend-stand-in-proxy");
        t.setDaemon(true);
        t.start();
    }

    int proxyPort() { return proxy.getLocalPort(); }

    void stop() {
        https.stop(0);
        try { proxy.close(); } catch (IOException ignored) { }
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads "CONNECT host:port ..." up to the blank line, answers 200 and pipes both ways to the HttpsServer. */
    private void tunnel(Socket c) {
        try {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) throw new IOException("closed");
                head.write(b);
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) throw new IOException("not CONNECT");
            Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> pipe(server, c));
            pipe(c, server);
        } catch (IOException e) {
            try { c.close(); } catch (IOException ignored) { }
        }
    }

    /** Copies until either side ends, then closes both (a TLS peer that closes is done both ways). */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side closed
        }
        try { from.close(); to.close(); } catch (IOException ignored) { }
    }
}
