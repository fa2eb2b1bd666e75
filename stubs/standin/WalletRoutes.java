// Part of the services stand-in (see StandInService): the wallet (/third/wallet/*), the
// transcription time left (/third/voice/api/voice/getAvailableTime) and the matrix's free trial
// (/third/limitation/*). The membership catalogue and the tier page's display data list the PLUS
// plans of PLANS, the web catalogue (setAuthToken) the prices of WEB_PRICES (prices of the
// stand-in's own). Each account's orders are kept as the program creates them; nothing is ever paid
// here: the balance stays 0, paying by balance fails and a third-party payment leaves the order
// unpaid (the payment services answer unpaid). No account has a free trial and none can start one.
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
        s.route("/third/wallet/balances/v1/membership", ex -> r.answer(ex, a -> membership()));
        s.route("/third/payment/LoadAndroidDisplayData", WalletRoutes::displayData);
        s.route("/shard/s1/setAuthToken", ex -> catalogue(s, ex));
        s.route("/third/limitation/freeTrialInfo", ex -> trial(s, ex, 200, "no free trial"));
        s.route("/third/limitation/updateUserFreeTrial", ex -> trial(s, ex, 403, "no free trial for this account"));
        s.route("/third/voice/api/voice/getAvailableTime", ex -> r.answer(ex, a -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("data", 0);
            return reply;
        }));
    }

    /** A PLUS plan on sale: sku code, term, whether it renews, price in cents. */
    static final class Plan {
        final String sku;
        final String term;
        final boolean recurring;
        final int cents;

        Plan(String sku, String term, boolean recurring, int cents) {
            this.sku = sku;
            this.term = term;
            this.recurring = recurring;
            this.cents = cents;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("skuCode", sku);
            o.addProperty("productName", "PLUS " + term.toLowerCase() + (recurring ? ", renewing" : ""));
            o.addProperty("term", term);
            o.addProperty("isRecurring", recurring);
            o.addProperty("serviceLevel", 2);
            o.addProperty("selectable", true);
            o.addProperty("price", yuan(cents));
            o.addProperty("priceAsMonthlyAmount", yuan(term.startsWith("ANNUAL") ? cents / 12 : cents));
            JsonObject real = new JsonObject();
            real.addProperty("alipay", cents);
            real.addProperty("wxpay", cents);
            real.addProperty("balancepay", cents);
            o.add("realPrice", real);
            return o;
        }
    }

    static final Plan[] PLANS = {
        new Plan("TIME_PLUS_ANNUALLY_RECURRING", "ANNUALLY", true, 8800),
        new Plan("TIME_PLUS_MONTHLY_RECURRING", "MONTHLY", true, 1200),
        new Plan("TIME_PLUS_ANNUALLY", "ANNUALLY", false, 9800),
        new Plan("TIME_PLUS_MONTHLY", "MONTHLY", false, 1500),
    };

    static String yuan(int cents) {
        return String.format("\u00a5%d.%02d", cents / 100, cents % 100);
    }

    /** The web catalogue's prices (cents) by billing item code: PLUS as PLANS' renewing ones. */
    static final Map<String, Integer> WEB_PRICES = Map.of("plus-1mon", 1200, "plus-1year", 8800,
            "premium-1mon", 2000, "premium-1year", 14800, "pro-one-1mon", 3000, "pro-one-1year", 22800);

    /** The PLUS plans by kind (renewing, one-time), each with its year and month sku. */
    private static JsonObject plusPlans() {
        JsonObject plus = new JsonObject();
        for (int i = 0; i < 4; i += 2) {
            JsonObject pair = new JsonObject();
            pair.add("yearSku", PLANS[i].json());
            pair.add("monthSku", PLANS[i + 1].json());
            plus.add(PLANS[i].recurring ? "recurring" : "oneTime", pair);
        }
        plus.addProperty("serviceLevel", 2);
        plus.addProperty("selectable", true);
        return plus;
    }

    /** The membership catalogue: the PLUS plans, renewing and one-time, year and month; a free account's tier. */
    private static JsonObject membership() {
        JsonObject skuData = new JsonObject();
        skuData.add("plus", plusPlans());
        skuData.addProperty("hasRecurringYear", true);
        JsonObject tier = new JsonObject();
        tier.addProperty("currentServiceLevel", "BASIC");
        tier.addProperty("paywallEligible", true);
        JsonObject result = new JsonObject();
        result.add("tierData", tier);
        result.add("skuData", skuData);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    /** The tier page's display data (asked without an account): the PLUS plans on sale. */
    private static void displayData(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        JsonObject skuData = new JsonObject();
        skuData.add("plus", plusPlans());
        JsonObject result = new JsonObject();
        result.add("skuData", skuData);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.addProperty("resultCode", 0);
        reply.addProperty("resultMessage", "ok");
        StandInService.json(ex, 200, reply.toString());
    }

    /**
     * The web catalogue (setAuthToken with the catalogue as its target): the price of each sku the
     * target names that WEB_PRICES holds (offers are none); status "ok" for a known token.
     */
    private static void catalogue(StandInService s, HttpExchange ex) throws IOException {
        Map<String, String> form = StandInService.form(ex);
        if (WalletRoutes.account(s, form.get("auth")) == null) {
            StandInService.json(ex, 401, "{\"status\":\"INVALID_AUTH\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        String target = form.getOrDefault("targetUrl", "");
        for (String part : target.substring(target.indexOf('?') + 1).split("&")) {
            Integer cents = part.startsWith("sku=") ? WEB_PRICES.get(part.substring(4)) : null;
            if (cents != null) {
                JsonObject price = new JsonObject();
                price.addProperty("price", yuan(cents));
                price.addProperty("currency", "CNY");
                price.addProperty("amount", cents / 100.0);
                reply.add(part.substring(4), price);
            }
        }
        StandInService.json(ex, 200, reply.toString());
    }

    private static Account account(StandInService s, String token) {
        try {
            return s.account(token);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The free-trial state of the caller (none, status 0) in a trial group, with code as the answer's
     * code. The super-note paywall's call (no group) also wants each level's paywall data, which the
     * stand-in doesn't hold: it is not served (the program keeps its bundled data).
     */
    private static void trial(StandInService s, HttpExchange ex, int code, String message) throws IOException {
        if (StandInService.form(ex).get("group") == null) {
            StandInService.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (caller(s, ex) == null) {
            return;
        }
        JsonObject common = new JsonObject();
        common.addProperty("code", code);
        common.addProperty("msg", message);
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", common);
        reply.addProperty("freeTrialStatus", 0);
        reply.addProperty("freeTrialTimes", 0);
        StandInService.json(ex, 200, reply.toString());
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
            o.addProperty("productCode", product);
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

    /** A plan's price, else a price made from the product code's digits (cents), so each product has its own. */
    private static int price(String productCode) {
        for (Plan plan : PLANS) {
            if (plan.sku.equals(productCode)) {
                return plan.cents;
            }
        }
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

    /**
     * A third-party payment for the order: the order, still unpaid, with the pay type asked for, and
     * the pay request its payment app takes (Alipay: the order string; WeChat: the pay parameters).
     */
    private void thirdParty(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInService.form(ex);
        answer(ex, account -> {
            JsonObject reply = new JsonObject();
            JsonObject o = find(account, form.get("orderNumber"));
            JsonObject payInfo = new JsonObject();
            if (o != null) {
                o.addProperty("payType", form.getOrDefault("payType", "0"));
                reply.add("order", o);
                String number = o.get("orderNumber").getAsString();
                payInfo.addProperty("orderStr", "out_trade_no=" + number + "&total_amount="
                        + yuan(o.get("totalPrice").getAsInt()).substring(1) + "&subject=" + o.get("title").getAsString());
                payInfo.addProperty("appid", "standin");
                payInfo.addProperty("partnerid", "standin");
                payInfo.addProperty("prepayid", number);
                payInfo.addProperty("package", "Sign=WXPay");
                payInfo.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                payInfo.addProperty("sign", "unsigned");
            }
            reply.addProperty("payInfo", payInfo.toString());
            return reply;
        });
    }
}
