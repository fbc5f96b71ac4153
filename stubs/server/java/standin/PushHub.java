// Stand-in for the servers the app calls, written for this project's runs and tests (not the real service).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server the app connects to, written for this project's runs and tests.
 * TCP on 127.0.0.1:9000, UTF-8, one JSON object per line:
 * {"headers":{"buss":..,"shopID":..,"deviceID":..},"content":"<string>"}.
 * A client's "appClientInit" packet names its shop and device; business packets go to the
 * connections registered for a shop.
 */
public class PushHub {

    private final int mPort;
    private ServerSocket mServer;
    private final List<Conn> mConns = new CopyOnWriteArrayList<>();

    static class Conn {
        final Socket socket;
        final Writer writer;
        volatile String shopID;
        volatile String deviceID;

        Conn(Socket socket) throws Exception {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }
    }

    public PushHub(int port) {
        mPort = port;
    }

    void start() throws Exception {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Conn conn = new Conn(mServer.accept());
                        mConns.add(conn);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                read(conn);
                            }
                        }, "stand-in push reader");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        }, "stand-in push accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void read(Conn conn) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
                    JsonObject headers = packet.getAsJsonObject("headers");
                    if (headers != null && headers.has("buss") && "appClientInit".equals(headers.get("buss").getAsString())) {
                        conn.shopID = headers.has("shopID") && !headers.get("shopID").isJsonNull() ? headers.get("shopID").getAsString() : null;
                        conn.deviceID = headers.has("deviceID") && !headers.get("deviceID").isJsonNull() ? headers.get("deviceID").getAsString() : null;
                    }
                } catch (RuntimeException e) {
                    // not a packet; ignored
                }
            }
        } catch (Exception e) {
            // connection dropped
        }
        drop(conn);
    }

    private void drop(Conn conn) {
        mConns.remove(conn);
        try {
            conn.socket.close();
        } catch (Exception ignored) {
        }
    }

    /** Sends a business packet to every connection of the shop, except the device that caused it (may be null). */
    public void push(String shopID, String api, String content, String exceptDeviceID) {
        JsonObject headers = new JsonObject();
        headers.addProperty("buss", api);
        headers.addProperty("shopID", shopID);
        for (Conn conn : mConns) {
            if (conn.shopID == null || !conn.shopID.equals(shopID)
                    || (exceptDeviceID != null && exceptDeviceID.equals(conn.deviceID))) {
                continue;
            }
            headers.addProperty("deviceID", conn.deviceID);
            JsonObject packet = new JsonObject();
            packet.add("headers", headers.deepCopy());
            packet.addProperty("content", content);
            try {
                synchronized (conn.writer) {
                    conn.writer.write(packet.toString() + "\n");
                    conn.writer.flush();
                }
            } catch (Exception e) {
                drop(conn);
            }
        }
    }

    /** Device ids of the registered connections (for tests). */
    public List<String> connectedDevices() {
        List<String> ids = new ArrayList<>();
        for (Conn conn : mConns) {
            if (conn.deviceID != null) {
                ids.add(conn.deviceID);
            }
        }
        return ids;
    }

    void close() {
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (Exception ignored) {
        }
        for (Conn conn : mConns) {
            drop(conn);
        }
    }
}
