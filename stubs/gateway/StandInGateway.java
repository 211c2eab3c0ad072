/*
 * Stand-in for the payment gateway that the SDK talks to; no real gateway can be had here. It
 * answers the SDK's wire format (send, verify, directdebit) and serves the bank portal and payman
 * pages, keeping transactions in memory. Merchants (API key -> terminal and its methods) come
 * from stubs/merchants.json. Tests start it in-process; main() serves it for a device or emulator.
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StandInGateway {
    /** The cancel status of both pages: anything but 400 is an unpaid outcome. */
    public static final int CANCELLED = 402;

    static class Merchant {
        String terminalName;
        String terminalNumber;
        boolean innerPayment;
        boolean bankPortal;
        boolean wallet;
        boolean directDebit;
        JsonObject bank;
    }

    static class SendBody {
        long amount;
        long orderId;
        String mobileNumber;
    }

    static class VerifyBody {
        String orderId;
        String transactionId;
        String returnRrn;
    }

    static class Transaction {
        String id;
        String apiKey;
        long orderId;
        long amount;
        String mobile;
        String uid;
        boolean paid;
        String rrn;
        String card;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(100000);
    private final Map<String, Merchant> merchants;
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private StandInGateway(int port, Path merchantFile) throws IOException {
        merchants = gson.fromJson(Files.readString(merchantFile), new TypeToken<Map<String, Merchant>>() { }.getType());
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInGateway start(int port) throws IOException {
        StandInGateway gateway = new StandInGateway(port, Paths.get("stubs", "merchants.json"));
        gateway.server.start();
        return gateway;
    }

    public void stop() {
        server.stop(0);
    }

    /** The mobile number that the SDK sent with a transaction. */
    public String mobileOf(String transactionId) {
        return transactions.get(transactionId).mobile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        start(port);
        System.out.println("stand-in gateway on port " + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.length == 4 && path[1].equals("sdk") && path[2].equals("v3")) {
            Merchant merchant = merchants.get(exchange.getRequestHeaders().getFirst("apiKey"));
            if (merchant == null) {
                json(exchange, 401, status(401, "unknown API key"));
            } else if (query.get("uid") == null || query.get("cid") == null) {
                json(exchange, 400, status(400, "uid and cid are required"));
            } else {
                api(exchange, path[3], exchange.getRequestHeaders().getFirst("apiKey"), merchant, query);
            }
        } else if (path.length >= 3 && (path[1].equals("ipg") || path[1].equals("payman")) && transactions.containsKey(path[2])) {
            page(exchange, path[1], transactions.get(path[2]), path.length > 3 ? path[3] : "");
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private void api(HttpExchange exchange, String name, String apiKey, Merchant merchant, Map<String, String> query) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (name.equals("send") && exchange.getRequestMethod().equals("POST")) {
            SendBody send = gson.fromJson(body, SendBody.class);
            if (send == null || send.amount <= 0 || send.orderId <= 0) {
                json(exchange, 400, status(400, "amount and orderId must be positive"));
                return;
            }
            Transaction transaction = new Transaction();
            transaction.id = String.valueOf(nextId.incrementAndGet());
            transaction.apiKey = apiKey;
            transaction.orderId = send.orderId;
            transaction.amount = send.amount;
            transaction.mobile = send.mobileNumber;
            transaction.uid = query.get("uid");
            transactions.put(transaction.id, transaction);
            json(exchange, 200, sendAnswer(exchange, merchant, transaction, "ipg"));
        } else if (name.equals("verify") && exchange.getRequestMethod().equals("POST")) {
            VerifyBody verify = gson.fromJson(body, VerifyBody.class);
            Transaction transaction = verify == null ? null : transactions.get(String.valueOf(verify.transactionId));
            if (transaction == null || !transaction.apiKey.equals(apiKey)) {
                json(exchange, 200, status(404, "unknown transaction"));
                return;
            }
            boolean verified = transaction.paid && String.valueOf(transaction.orderId).equals(verify.orderId)
                    && transaction.rrn.equals(verify.returnRrn);
            JsonObject answer = status(verified ? 500 : 403, verified ? "verified" : "not paid");
            JsonObject data = new JsonObject();
            data.addProperty("transactionId", transaction.id);
            data.addProperty("orderId", String.valueOf(transaction.orderId));
            data.addProperty("card", transaction.card);
            JsonObject terminal = new JsonObject();
            terminal.addProperty("title", merchant.terminalName);
            terminal.addProperty("id", merchant.terminalNumber);
            data.add("terminal", terminal);
            data.add("bank", merchant.bank);
            data.addProperty("verified", verified);
            answer.add("data", data);
            json(exchange, 200, answer);
        } else if (name.equals("directdebit") && exchange.getRequestMethod().equals("GET")) {
            Transaction transaction = transactions.get(String.valueOf(query.get("transactionId")));
            if (transaction == null || !transaction.apiKey.equals(apiKey) || !merchant.directDebit) {
                json(exchange, 200, status(404, "no direct debit for this transaction"));
            } else if (!String.valueOf(transaction.amount).equals(query.get("amount"))) {
                json(exchange, 400, status(400, "amount does not match the transaction"));
            } else {
                transaction.mobile = query.get("mobileNumber");
                json(exchange, 200, sendAnswer(exchange, merchant, transaction, "payman"));
            }
        } else {
            json(exchange, 404, status(404, "no such request"));
        }
    }

    private JsonObject sendAnswer(HttpExchange exchange, Merchant merchant, Transaction transaction, String page) {
        JsonObject answer = status(200, "OK");
        JsonObject data = new JsonObject();
        data.addProperty("transactionId", transaction.id);
        data.addProperty("amount", String.valueOf(transaction.amount));
        data.addProperty("terminalName", merchant.terminalName);
        data.addProperty("terminalNumber", merchant.terminalNumber);
        data.addProperty("bankPortalUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + page + "/" + transaction.id);
        data.addProperty("innerPayment", merchant.innerPayment);
        data.addProperty("bankPortal", merchant.bankPortal);
        data.addProperty("wallet", merchant.wallet);
        data.addProperty("directDebit", merchant.directDebit);
        answer.add("data", data);
        return answer;
    }

    /** The bank portal (card, Pay, Cancel) and the payman form (Confirm, Cancel) and their results. */
    private void page(HttpExchange exchange, String kind, Transaction transaction, String action) throws IOException {
        Merchant merchant = merchants.get(transaction.apiKey);
        String base = "/" + kind + "/" + transaction.id;
        if (action.isEmpty()) {
            String fields = kind.equals("ipg") ? "<input name=\"card\" placeholder=\"Card number\" inputmode=\"numeric\">" : "";
            html(exchange, 200, "<h3>" + merchant.terminalName + ": " + transaction.amount + " Rial</h3>"
                    + "<form method=\"post\" action=\"" + base + "/pay\">" + fields
                    + "<button>" + (kind.equals("ipg") ? "Pay" : "Confirm") + "</button></form>"
                    + "<form method=\"post\" action=\"" + base + "/cancel\"><button>Cancel</button></form>");
            return;
        }
        boolean pay = action.equals("pay");
        String card = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("card");
        if (pay && kind.equals("ipg") && (card == null || !card.matches("\\d{16}"))) {
            html(exchange, 400, "<p>A card number has 16 digits.</p>");
            return;
        }
        if (pay && !transaction.paid) {
            transaction.paid = true;
            transaction.rrn = String.format("%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L));
            transaction.card = card == null ? "" : card.substring(0, 6) + "******" + card.substring(12);
        }
        JsonObject result = new JsonObject();
        String call;
        if (kind.equals("ipg")) {
            result.addProperty("statusCode", pay ? 400 : CANCELLED);
            result.addProperty("orderId", String.valueOf(transaction.orderId));
            result.addProperty("transactionId", transaction.id);
            result.addProperty("returnAmount", String.valueOf(transaction.amount));
            result.addProperty("returnRrn", pay ? transaction.rrn : null);
            call = "ipgCallback";
        } else {
            result.addProperty("status", pay ? 200 : CANCELLED);
            result.addProperty("message", pay ? "direct debit confirmed" : "cancelled");
            result.addProperty("transactionId", transaction.id);
            call = "response";
        }
        html(exchange, 200, "<script>LornelixSdk." + call + "('" + gson.toJson(result) + "')</script>");
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private void json(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        reply(exchange, code, "application/json", gson.toJson(answer));
    }

    private static void html(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, "text/html", "<!DOCTYPE html><html><body>" + body + "</body></html>");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
