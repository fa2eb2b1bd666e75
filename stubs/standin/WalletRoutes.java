// Part of the services stand-in (see StandInService): the wallet (/third/wallet/*) and the
// transcription time left (/third/voice/api/voice/getAvailableTime). Each account's orders are kept
// as the program creates them; nothing is ever paid here: the balance stays 0, paying by balance
// fails and a third-party payment leaves the order unpaid (the payment services answer unpaid).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import standin.StandInService.Account;

final class WalletRoutes {

    private static final String ORDERS = "/third/wallet/orders/v1/";

    private final StandInService s;

    private WalletRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        WalletRoutes r = new WalletRoutes(s);
        s.route(ORDERS, r::order);
        s.route(ORDERS + "list", r::list);
        s.route(ORDERS + "create", r::create);
        s.route(ORDERS + "third_party", r::thirdParty);
        s.route(ORDERS + "userPurchaseLimit", ex -> r.answer(ex, a -> new JsonObject()));
        s.route("/third/wallet/balances/v1", ex -> r.answer(ex, a -> {
            JsonObject info = new JsonObject();
            info.addProperty("totalBalanceInCents", 0);
            info.addProperty("nonITunesBalanceInCents", 0);
            info.addProperty("balanceUnit", "CNY");
            JsonObject reply = new JsonObject();
            reply.add("balanceInfo", info);
            return reply;
        }));
        s.route("/third/wallet/balances/v1/pay", r::payByBalance);
        s.route("/third/voice/api/voice/getAvailableTime", ex -> r.answer(ex, a -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("data", 0);
            return reply;
        }));
    }

    /** The orders of one account, newest last. */
    static final class Orders {
        final List<JsonObject> orders = new ArrayList<>();
    }

    interface Answer {
        JsonObject make(Account account) throws IOException;
    }

    /** The account of the request's "auth-token" (or "auth") header; null after answering 401. */
    static Account caller(StandInService s, HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("auth-token");
        if (token == null) {
            token = ex.getRequestHeaders().getFirst("auth");
        }
        try {
            return s.account(token);
        } catch (Exception e) {
            StandInService.json(ex, 401, "{\"code\":\"INVALID_AUTH\"}");
            return null;
        }
    }

    private void answer(HttpExchange ex, Answer answer) throws IOException {
        Account account = caller(s, ex);
        if (account != null) {
            JsonObject reply;
            synchronized (account) {
                reply = answer.make(account);
            }
            StandInService.json(ex, 200, reply.toString());
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    private static Orders orders(Account account) {
        return account.data("wallet.orders", Orders::new);
    }

    /** A new unpaid order for the product the program names (a feature order wraps the request). */
    private void create(HttpExchange ex) throws IOException {
        JsonObject request = body(ex);
        JsonObject order = request.has("createOrderRequest") ? request.getAsJsonObject("createOrderRequest") : request;
        answer(ex, account -> {
            Orders orders = orders(account);
            long now = System.currentTimeMillis();
            String product = order.has("productCode") ? order.get("productCode").getAsString() : "";
            JsonObject o = new JsonObject();
            o.addProperty("orderId", orders.orders.size() + 1);
            o.addProperty("userId", account.id);
            o.addProperty("quantity", 1);
            o.addProperty("totalPrice", price(product));
            o.addProperty("chargedPrice", price(product));
            o.addProperty("currency", "CNY");
            o.addProperty("createdTime", now);
            o.addProperty("modifiedTime", now);
            o.addProperty("status", "UNPAID");
            o.addProperty("orderNumber", account.id + "-" + now + "-" + (orders.orders.size() + 1));
            o.addProperty("orderType", order.has("orderType") ? order.get("orderType").getAsString() : "TRANSCRIPTION");
            o.addProperty("title", product);
            orders.orders.add(o);
            JsonObject reply = new JsonObject();
            reply.add("order", o);
            reply.addProperty("code", "SUCCESS");
            return reply;
        });
    }

    /** A price made from the product code's digits (cents), so each product has its own. */
    private static int price(String productCode) {
        String digits = productCode.replaceAll("\\D", "");
        return digits.isEmpty() ? 100 : Math.max(1, Integer.parseInt(digits.substring(0, Math.min(6, digits.length()))));
    }

    private JsonObject find(Account account, String orderNumber) {
        for (JsonObject o : orders(account).orders) {
            if (o.get("orderNumber").getAsString().equals(orderNumber)) {
                return o;
            }
        }
        return null;
    }

    /** One page of the account's orders, newest first. */
    private void list(HttpExchange ex) throws IOException {
        JsonObject request = body(ex);
        JsonObject params = request.has("commonParams") ? request.getAsJsonObject("commonParams") : new JsonObject();
        int page = params.has("pageNumber") ? Math.max(1, params.get("pageNumber").getAsInt()) : 1;
        int size = params.has("pageSize") && params.get("pageSize").getAsInt() > 0 ? params.get("pageSize").getAsInt() : 10;
        answer(ex, account -> {
            List<JsonObject> all = orders(account).orders;
            JsonArray pageOrders = new JsonArray();
            for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && pageOrders.size() < size; i--) {
                pageOrders.add(all.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("orders", pageOrders);
            return reply;
        });
    }

    /** The order /third/wallet/orders/v1/{orderNumber}: as stored (never paid here). */
    private void order(HttpExchange ex) throws IOException {
        String orderNumber = ex.getRequestURI().getPath().substring(ORDERS.length());
        answer(ex, account -> {
            JsonObject reply = new JsonObject();
            JsonObject o = find(account, orderNumber);
            if (o != null) {
                reply.add("order", o);
            }
            reply.addProperty("code", o == null ? "ORDER_NOT_FOUND" : "SUCCESS");
            return reply;
        });
    }

    /** Paying by balance: the balance is 0, so it fails and the order stays unpaid. */
    private void payByBalance(HttpExchange ex) throws IOException {
        JsonObject request = body(ex);
        answer(ex, account -> {
            JsonObject reply = new JsonObject();
            JsonObject o = request.has("orderNumber") ? find(account, request.get("orderNumber").getAsString()) : null;
            if (o != null) {
                reply.add("order", o);
            }
            reply.addProperty("code", "PAY_FAILED");
            return reply;
        });
    }

    /** A third-party payment for the order: the order, still unpaid, and an empty pay request. */
    private void thirdParty(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInService.form(ex);
        answer(ex, account -> {
            JsonObject reply = new JsonObject();
            JsonObject o = find(account, form.get("orderNumber"));
            if (o != null) {
                reply.add("order", o);
            }
            reply.addProperty("payInfo", "{}");
            return reply;
        });
    }
}
