// Stand-in for the servers the app calls, written for this project's runs and tests (not the real service).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls, written for this project's runs and tests (not the real
 * service). One HTTPS server on 127.0.0.1:443 answers the BASE, ERP, version and WeiXin paths
 * (the hosts file maps their names here) and the push channel listens on 127.0.0.1:9000.
 * Every answer is computed by {@link Store} from the state loaded from a JSON data file.
 *
 * Start: java -cp ... standin.StandIn stubs/server/data.json [mac ...]
 * Key store: stubs/server/stand-in.jks (password "stand-in"), or -Dstandin.keystore=path.
 */
public class StandIn {

    public static final int HTTPS_PORT = 443;
    public static final int PUSH_PORT = 9000;

    private final Store mStore;
    private final PushHub mPush;
    private HttpsServer mServer;
    private ExecutorService mExecutor;

    private StandIn(Store store, PushHub push) {
        mStore = store;
        mPush = push;
    }

    /** Loads the data file, registers the extra device MACs (each gets a pad record) and starts listening. */
    public static StandIn start(String dataFile, String... extraDeviceMacs) throws Exception {
        PushHub push = new PushHub(PUSH_PORT);
        Store store = new Store(dataFile, push);
        for (String mac : extraDeviceMacs) {
            store.registerDevice(mac);
        }
        StandIn standIn = new StandIn(store, push);
        try {
            standIn.listen();
        } catch (Exception e) {
            push.close();
            throw e;
        }
        return standIn;
    }

    public Store store() {
        return mStore;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        mPush.close();
    }

    private void listen() throws Exception {
        String keyStorePath = System.getProperty("standin.keystore", "stubs/server/stand-in.jks");
        char[] password = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStorePath);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        mPush.start();
    }

    private void serve(HttpExchange exchange) {
        try {
            String body = readAll(exchange.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonElement root = null;
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            } else if (body.trim().length() > 0) {
                try {
                    root = JsonParser.parseString(body);
                } catch (RuntimeException e) {
                    parseForm(body, params);
                }
            }
            Store.Req req = new Store.Req(exchange.getRequestURI().getPath(), params, root);
            String answer = mStore.handle(req);
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(req.httpStatus, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.StandIn <data.json> [device mac ...]");
            System.exit(2);
        }
        String[] macs = new String[args.length - 1];
        System.arraycopy(args, 1, macs, 0, macs.length);
        start(args[0], macs);
        System.out.println("stand-in: https://127.0.0.1:" + HTTPS_PORT + " and push 127.0.0.1:" + PUSH_PORT + " (data " + args[0] + ")");
        Thread.currentThread().join();
    }
}
