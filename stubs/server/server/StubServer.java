// Stand-in for the maker's servers (feedback, update check, remote config, ad and activation
// reports, APK downloads, exchange rates), which can't be had. It listens on loopback only and is
// reached as the JVM's HTTP and HTTPS proxy, so no URL in the app changes: plain requests come
// with their absolute URL, HTTPS comes as a CONNECT tunnel that it ends with the certificate in
// data/stub-server.p12 (which runs trust through data/stub-trust.p12). Each endpoint is a Handler
// registered by path; the endpoints do their work on files in a data folder.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer implements AutoCloseable {

    /** One request as the app sent it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public String query = "";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        /** The form body, or for a GET the query, decoded. */
        public Map<String, String> params() {
            String text = body.length > 0 ? new String(body, StandardCharsets.UTF_8) : query;
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    // Not form encoded (an encrypted envelope keeps '+' and '/'): kept as it came.
                    params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            return params;
        }
    }

    /** One answer. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final ServerSocket serverSocket;
    private final File dataDir;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final SSLContext tls;
    private volatile boolean closed;

    /** Starts on the given loopback port (0: any free one), serving from dataDir. */
    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.tls = serverTls();
        Thread acceptor = new Thread(this::acceptLoop, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** Registers a handler for a path (the URL's path, any host). */
    public StubServer on(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    /** Points this JVM's HTTP and HTTPS proxy at the server and trusts its certificate. */
    public void useAsProxy() {
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", new File(keyDir(), "stub-trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Override
    public void close() throws IOException {
        closed = true;
        serverSocket.close();
    }

    private static File keyDir() {
        // The certificate files sit beside the sources, in stubs/server/data.
        return new File(System.getProperty("stub.server.keys", "stubs/server/data"));
    }

    private static SSLContext serverTls() throws IOException {
        try (InputStream in = new FileInputStream(new File(keyDir(), "stub-server.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "stubpass".toCharArray());
            // The first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's
            // own TLS can't start in the same JVM.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("server certificate", e);
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "stub-server-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Request request = readRequest(in, null);
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request.method)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request.path.split(":")[0];
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                InputStream tin = ssl.getInputStream();
                OutputStream tout = ssl.getOutputStream();
                Request inner;
                while ((inner = readRequest(tin, host)) != null) {
                    write(tout, dispatch(inner));
                }
                ssl.close();
                return;
            }
            write(out, dispatch(request));
        } catch (IOException e) {
            // The client went away.
        }
    }

    private Response dispatch(Request request) {
        Handler handler = handlers.get(request.path);
        if (handler == null) {
            return Response.text(404, "no endpoint " + request.path);
        }
        try {
            return handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.text(500, String.valueOf(e));
        }
    }

    private static void write(OutputStream out, Response response) throws IOException {
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    /** Reads one request; host is the tunnel's host for requests inside a CONNECT. */
    private static Request readRequest(InputStream in, String host) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
            int colon = header.indexOf(':');
            request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            String rest = target.substring(target.indexOf("//") + 2);
            int slash = rest.indexOf('/');
            request.host = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        } else {
            request.host = host != null ? host : request.headers.get("host");
        }
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        request.query = q < 0 ? "" : target.substring(q + 1);
        String length = request.headers.get("content-length");
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length)];
            int read = 0;
            while (read < body.length) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            request.body = body;
        }
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }
}
