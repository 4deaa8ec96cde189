// Stand-in for the app's backend (stubs/server): the server that tests and the app's start talk to
// in place of the real one, reached through the JVM's standard proxy settings.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The app's backend, its web pages and media, and WeChat's two sign-in calls, all on 127.0.0.1.
 * The app keeps its own URLs: {@link #start()} points the JVM's proxy properties here.
 * <ul>
 *   <li>http.proxyHost/Port: a plain HTTP proxy port; requests arrive as
 *       {@code POST http://host/path HTTP/1.1}.</li>
 *   <li>https.proxyHost/Port: a second port that answers {@code CONNECT host:443} with 200 and
 *       then speaks TLS (HTTP/1.1) with the keytool certificate of the build:
 *       {@code ${tls.dir}/server.p12}, password {@code ${tls.storepass}}.</li>
 * </ul>
 * Routing is by path and works for every host: POST /jijiu/... is the API ({@link Backend}),
 * GET /sns/... is WeChat, any other GET is a page or a media file ({@link Pages}).
 */
public class StubServer {
    private static final String[] PROXY_PROPERTIES =
            {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private final Backend backend;
    private final Pages pages;
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final Map<String, String> lastParams = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile boolean slowVideos;

    private StubServer(Backend backend) {
        this.backend = backend;
        this.pages = new Pages(backend);
    }

    /** Starts on random ports with stubs/server/data.json and sets the four proxy properties. */
    public static StubServer start() {
        return start(defaultDataFile());
    }

    public static StubServer start(Path dataFile) {
        try {
            StubServer server = new StubServer(new Backend(Seed.load(dataFile)));
            server.listen(0, 0);
            server.useAsProxy();
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    /** Stops both ports and clears the proxy properties that point here. */
    public void stop() {
        if (String.valueOf(http.getPort()).equals(System.getProperty("http.proxyPort"))
                || String.valueOf(https.getPort()).equals(System.getProperty("https.proxyPort"))) {
            for (String p : PROXY_PROPERTIES) System.clearProperty(p);
        }
        try {
            http.shutdown();
            https.shutdown();
        } catch (IOException e) {
            Backend.log("stop: " + e);
        }
    }

    public int httpPort() {
        return http.getPort();
    }

    public int httpsPort() {
        return https.getPort();
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code sent to this phone number (also printed to the log), or null. */
    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    /** Feedback received so far, oldest first. */
    public List<Backend.Feedback> feedback() {
        return backend.feedback();
    }

    /** The next reply on this /jijiu path (null = any) has this code and msg, e.g. 1002. */
    public void failNext(String path, int code, String msg) {
        backend.failNext(path, code, msg);
    }

    /** A new login for this phone number elsewhere: the app's token now gets 1001. */
    public String signInElsewhere(String mobile) {
        return backend.signInElsewhere(mobile);
    }

    /** The JSON of the form field b of the last request on this /jijiu path, or null. */
    public String lastParams(String path) {
        return lastParams.get(path);
    }

    /** true: video files are sent at about 2.5 KB a second, so a download stays in progress a while. */
    public void slowVideos(boolean slow) {
        slowVideos = slow;
    }

    /** The comment switch as set through /jijiu/set_qt. */
    public boolean commentsClosed() {
        return backend.commentsClosed();
    }

    // ---------------------------------------------------------------- serving

    private void listen(int httpPort, int httpsPort) throws IOException, GeneralSecurityException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        http.setDispatcher(new Router(http, false));
        https.setDispatcher(new Router(https, true));
        // tunnelProxy = true: each connection starts with CONNECT, then TLS.
        https.useHttps(tlsContext().getSocketFactory(), true);
        https.setProtocols(List.of(Protocol.HTTP_1_1));
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http.start(local, httpPort);
        https.start(local, httpsPort);
        Backend.log("http proxy on 127.0.0.1:" + http.getPort()
                + ", https (CONNECT) proxy on 127.0.0.1:" + https.getPort());
    }

    private void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        String dir = System.getProperty("tls.dir", "target/tls");
        char[] pass = System.getProperty("tls.storepass", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static Path defaultDataFile() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    /** Sends each request to the backend, WeChat or the pages. */
    private final class Router extends Dispatcher {
        private final MockWebServer owner;
        private final boolean tls;

        Router(MockWebServer owner, boolean tls) {
            this.owner = owner;
            this.tls = tls;
        }

        /** MockWebServer asks this before reading a connection's first request: on the TLS port
         *  that request is a CONNECT, after which the connection switches to TLS. */
        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(
                    tls ? SocketPolicy.UPGRADE_TO_SSL_AT_END : SocketPolicy.KEEP_OPEN);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            forgetRecordedRequest();
            if ("CONNECT".equals(request.getMethod())) {
                // A real HTTPS proxy answers CONNECT by opening a tunnel to the named host and
                // passing the TLS bytes through untouched. Here the proxy opens no connection
                // anywhere: it replies 200 and then takes on the TLS session itself, using the
                // certificate from tlsContext().
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
            }
            HttpUrl url = requestUrl(request);
            try {
                return route(request, url);
            } catch (RuntimeException e) {
                Backend.log(request.getMethod() + " " + url + " failed: " + e);
                e.printStackTrace(System.out);
                return json(500, Backend.reply(Backend.ERROR, "服务器错误", null));
            }
        }

        /**
         * A real HTTP proxy would forward the request to the host named in the URL. Here every
         * request is answered locally, chosen by method and path alone, so every host gets the
         * same answers.
         */
        private MockResponse route(RecordedRequest request, HttpUrl url) {
            String method = request.getMethod();
            String path = url.encodedPath();
            if ("POST".equals(method) && path.startsWith("/jijiu/")) {
                Map<String, String> form = form(request.getBody().clone().readUtf8());
                lastParams.put(path, form.get("b"));
                JsonObject reply = backend.api(path, form, origin(url));
                Backend.log("POST " + url + " b=" + form.get("b") + " -> code " + reply.get("code"));
                return json(200, reply);
            }
            if ("GET".equals(method) && path.equals("/sns/oauth2/access_token")) {
                Backend.log("GET " + url);
                return json(200, backend.wxAccessToken(query(url)));
            }
            if ("GET".equals(method) && path.equals("/sns/userinfo")) {
                Backend.log("GET " + url);
                return json(200, backend.wxUserInfo(query(url), origin(url)));
            }
            if ("GET".equals(method) || "HEAD".equals(method)) {
                MockResponse response = pages.serve(method, url, origin(url), request.getHeader("Range"));
                if (slowVideos && path.endsWith(".mp4")) response.throttleBody(256, 100, TimeUnit.MILLISECONDS);
                Backend.log(method + " " + url + " -> " + response.getStatus());
                return response;
            }
            Backend.log(method + " " + url + " -> 405");
            return json(405, Backend.reply(Backend.ERROR, "不支持的请求: " + method, null));
        }

        /** MockWebServer keeps every request for takeRequest(); nobody takes them here, so drop
         *  one per request to keep memory flat in a long run. */
        private void forgetRecordedRequest() {
            try {
                owner.takeRequest(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** A proxied plain request names the full URL; inside the tunnel the host is in Host.
         *  Read from the request line: RecordedRequest.getPath() turns a full URL into "/". */
        private HttpUrl requestUrl(RecordedRequest request) {
            String[] line = request.getRequestLine().split(" ");
            String target = line.length > 1 ? line[1] : "/";
            if (target.startsWith("http://") || target.startsWith("https://")) {
                return HttpUrl.get(target);
            }
            String host = request.getHeader("Host");
            if (host == null) host = "localhost";
            return HttpUrl.get((tls ? "https://" : "http://") + host + target);
        }
    }

    private static String origin(HttpUrl url) {
        boolean defaultPort = url.port() == HttpUrl.defaultPort(url.scheme());
        return url.scheme() + "://" + url.host() + (defaultPort ? "" : ":" + url.port());
    }

    private static Map<String, String> query(HttpUrl url) {
        Map<String, String> q = new HashMap<>();
        for (String name : url.queryParameterNames()) q.put(name, url.queryParameter(name));
        return q;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new GsonBuilder().disableHtmlEscaping().create().toJson(body));
    }

    /**
     * Runs the server alone until the process ends. Optional arguments: the HTTP and HTTPS proxy
     * ports (default: random). Try it with
     * {@code curl -x 127.0.0.1:PORT -d 'c=0&b={}&sign=x' http://app.test.service.example/jijiu/category}.
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer server = new StubServer(new Backend(Seed.load(defaultDataFile())));
        server.listen(httpPort, httpsPort);
        server.useAsProxy();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[StubServer] running; proxy settings for a client JVM: -Dhttp.proxyHost=127.0.0.1"
                + " -Dhttp.proxyPort=" + server.httpPort() + " -Dhttps.proxyHost=127.0.0.1"
                + " -Dhttps.proxyPort=" + server.httpsPort());
        new CountDownLatch(1).await();
    }
}
