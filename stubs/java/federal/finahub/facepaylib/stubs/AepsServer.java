package federal.finahub.facepaylib.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the acquirer's AEPS server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 serving the calls FacePayActivity makes. The bank list comes from a data file; a
 * posted request is kept under its txn_code header, and the status of a transaction is worked out
 * from that request: PENDING at the first look, then SUCCESS at stage "Fund Transfer" with the
 * request's amount; FAILED when the request carries no biometric data or the code is unknown.
 */
public class AepsServer implements Closeable {

    private final HttpServer server;
    private final String banks;
    private final Map<String, JsonObject> requests = new ConcurrentHashMap<>();
    private final Map<String, Integer> statusCalls = new ConcurrentHashMap<>();

    public AepsServer(Path banksFile) throws IOException {
        banks = Files.readString(banksFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/aeps/BankList", exchange -> {
            JsonObject body = JsonParser.parseString(read(exchange)).getAsJsonObject();
            if (!"getBankList".equals(find(body, "Action"))) {
                respond(exchange, 400, "{\"error\":\"unknown action\"}");
            } else {
                respond(exchange, 200, "{\"Data\":" + banks + "}");
            }
        });
        server.createContext("/aeps/APIReqBioAuth", this::record);
        server.createContext("/aeps/APIReqPay", this::record);
        server.createContext("/aeps/TransactionStatus/1.0/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            respond(exchange, 200, status(path.substring(path.lastIndexOf('/') + 1)).toString());
        });
        server.start();
    }

    /** The address to give FacePayActivity as its server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void record(HttpExchange exchange) throws IOException {
        String txnCode = exchange.getRequestHeaders().getFirst("txn_code");
        String body = read(exchange);
        if (txnCode == null || !"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 400, "{\"error\":\"a POST with a txn_code header is expected\"}");
            return;
        }
        requests.put(txnCode, JsonParser.parseString(body).getAsJsonObject());
        respond(exchange, 200, "{\"txnCode\":\"" + txnCode + "\",\"status\":\"RECEIVED\"}");
    }

    private JsonObject status(String txnCode) {
        JsonObject answer = new JsonObject();
        JsonObject request = requests.get(txnCode);
        String pid = request == null ? null : find(request, "payer", "creds", "cred", "auth", "data", "text");
        int calls = statusCalls.merge(txnCode, 1, Integer::sum);
        if (request == null) {
            answer.addProperty("statusCode", "FAILED");
            answer.addProperty("stage", "Transaction");
            answer.addProperty("statusMessage", "No transaction " + txnCode);
        } else if (pid == null || pid.isEmpty()) {
            answer.addProperty("statusCode", "FAILED");
            answer.addProperty("stage", "Biometric Authentication");
            answer.addProperty("statusMessage", "The request carries no biometric data");
        } else if (calls == 1) {
            answer.addProperty("statusCode", "PENDING");
            answer.addProperty("stage", "Biometric Authentication");
        } else {
            String amount = find(request, "payer", "amount", "value");
            answer.addProperty("statusCode", "SUCCESS");
            answer.addProperty("stage", "Fund Transfer");
            answer.addProperty("amount", amount);
            answer.addProperty("statusMessage", "Paid " + find(request, "payer", "amount", "curr") + " " + amount
                    + " by " + find(request, "payer", "name"));
        }
        answer.addProperty("txnCode", txnCode);
        return answer;
    }

    /** The text at the path of keys, or null when absent. */
    private static String find(JsonObject object, String... path) {
        JsonElement element = object;
        for (String key : path) {
            if (element == null || !element.isJsonObject()) return null;
            element = element.getAsJsonObject().get(key);
        }
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
