/*
 * Stand-in for the app's HTTPS hosts (live-api.example, backend.example): an HTTPS proxy on its own port that
 * answers CONNECT, ends TLS with a self-signed certificate for those hosts (made with the JDK's keytool at start)
 * and hands the plain HTTP on to the stand-in's HTTP port, so https:// requests reach the same routes.
 * A run trusts the certificate through javax.net.ssl.trustStore (BackendServer.proxyAll sets it).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class TlsTunnel {
    static final String PASSWORD = "changeit";
    final File keyStore;
    private final ServerSocket listener;
    private final int httpPort;
    private final SSLSocketFactory tls;

    TlsTunnel(int httpPort) throws IOException {
        this.httpPort = httpPort;
        keyStore = File.createTempFile("stub-tls", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        try {
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=live-api.example", "-ext", "SAN=dns:live-api.example,dns:backend.example",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket s = listener.accept();
                    daemon(() -> tunnel(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() { return listener.getLocalPort(); }

    void stop() {
        try { listener.close(); } catch (IOException ignored) { }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "tls-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** CONNECT host:443 → 200, then TLS from the app on one side and plain HTTP to the stand-in on the other. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String request = line(in);
            while (!line(in).isEmpty()) { }
            OutputStream out = client.getOutputStream();
            if (!request.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.createSocket(client, null, client.getPort(), true);
            ssl.setUseClientMode(false);
            Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            daemon(() -> pipe(ssl, http));
            pipe(http, ssl);
        } catch (IOException e) {
            try { client.close(); } catch (IOException ignored) { }
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16 * 1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try { from.close(); } catch (IOException ignored) { }
            try { to.close(); } catch (IOException ignored) { }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) throw new IOException("closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
