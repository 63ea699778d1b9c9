// Stand-in for the ad attribution service that com.example.oceanenginesdk.Main posts to
// (https://analytics.oceanengine.com/sdk/app/attribution). A run maps that host name to 127.0.0.1
// (-Djdk.net.hosts.file) and trusts this server's certificate (clientContext()). The server holds no ad
// clicks: it answers each JSON POST with the fields it was sent and that no click is attributed to them.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AdAttributionServer implements Closeable {
    private final HttpsServer server;
    private final SSLContext clientContext;

    /** Serves HTTPS for host (the name in its certificate) on 127.0.0.1:port. */
    public AdAttributionServer(String host, int port) throws Exception {
        char[] pass = UUID.randomUUID().toString().toCharArray();
        KeyStore keys = selfSigned(host, pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::answer);
        server.start();
    }

    /** An SSL context that trusts this server's certificate, for the run's HTTPS clients. */
    public SSLContext clientContext() {
        return clientContext;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply.put("code", status);
            reply.put("message", "POST only");
        } else {
            Object body;
            try (InputStream in = exchange.getRequestBody()) {
                body = JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body instanceof JSONObject) {
                JSONObject data = new JSONObject();
                data.putAll((JSONObject) body);
                data.put("attributed", false);
                status = 200;
                reply.put("code", 0);
                reply.put("message", "success");
                reply.put("data", data);
            } else {
                status = 400;
                reply.put("code", status);
                reply.put("message", "the body is not a JSON object");
            }
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A new key and self-signed certificate for host, made by the JDK's keytool; kept in memory only. */
    private static KeyStore selfSigned(String host, char[] pass) throws Exception {
        File dir = Files.createTempDirectory("adattr").toFile();
        File store = new File(dir, "server.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exit = p.waitFor();
        try {
            if (exit != 0) throw new IOException("keytool failed: " + out);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            return keys;
        } finally {
            store.delete();
            dir.delete();
        }
    }
}
