// Stand-in for FCM's legacy send endpoint (https://fcm.googleapis.com/fcm/send) on this machine's
// loopback. Run: java PushServer <port> <key> (org.json on the class path), or start(port, key)
// from a test; point the app at it with -Dmorningkisses.fcm.url=http://<loopback>:<port>/fcm/send.
// A missing or wrong "Authorization: key=<key>" gets 401; a POST whose JSON body has "to" and
// "data" is recorded (MESSAGES and stdout) and answered {"message_id": n}; anything else gets 400.
package push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushServer {
    /** The body of each accepted message, in order. */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("PushServer listening on " + server.getAddress());
    }

    /** Port 0 takes a free port: read it from getAddress().getPort(). Stop with stop(0). */
    public static HttpServer start(int port, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!("key=" + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, "{\"error\": \"Unauthorized\"}");
                return;
            }
            try {
                JSONObject message = new JSONObject(body);
                if (!exchange.getRequestMethod().equals("POST") || !message.has("to") || !message.has("data"))
                    throw new JSONException("needs a POST with \"to\" and \"data\"");
            } catch (JSONException e) {
                answer(exchange, 400, "{\"error\": " + JSONObject.quote(e.getMessage()) + "}");
                return;
            }
            int n;
            synchronized (MESSAGES) {
                MESSAGES.add(body);
                n = MESSAGES.size();
            }
            System.out.println(body);
            answer(exchange, 200, "{\"message_id\": " + n + "}");
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
