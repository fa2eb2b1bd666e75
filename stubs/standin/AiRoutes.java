// Part of the services stand-in (see StandInService): the AI gateway of the AI task input
// (/third/ai-gateway/*). A plain stand-in, not a language model: the answer to a request is its own
// text cut into task lines (at line breaks, sentence ends, commas, semicolons and "and"/"then"),
// each one a <p> paragraph as the program parses them (an outline gets the request as its <title>).
// Each account may make LIMIT requests; the counter says how many it made. Also binds a phone
// number to the account (/BindPhoneNumberJSON.action), the step before the AI input opens.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import standin.StandInService.Account;

final class AiRoutes {

    /** Requests an account may make. */
    static final int LIMIT = 10;

    private final StandInService s;

    private AiRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        AiRoutes r = new AiRoutes(s);
        s.route("/third/ai-gateway/user-request-counter", r::counter);
        s.route("/third/ai-gateway/text-completion-stream", r::stream);
        s.route("/BindPhoneNumberJSON.action", r::bindPhone);
    }

    /** Binds the phone number to the account of the auth cookie when the code sent to it matches. */
    private void bindPhone(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInService.form(ex);
        String phone = form.get("phoneNumber");
        Account account;
        try {
            account = s.account(ex);
        } catch (Exception e) {
            StandInService.json(ex, 200, "{\"success\":false,\"errors\":[{\"code\":\"auth.invalid\"}]}");
            return;
        }
        if (phone != null && s.useCode("sms", phone, form.get("otp"))) {
            synchronized (s) {
                account.phone = phone;
            }
            StandInService.json(ex, 200, "{\"success\":true}");
        } else {
            StandInService.json(ex, 200, "{\"success\":false,\"errors\":[{\"code\":\"otp.intergrity.check\"}]}");
        }
    }

    /** How many requests the account made. */
    static final class Counter {
        int used;
    }

    private static Counter counter(Account account) {
        return account.data("ai.counter", Counter::new);
    }

    private static JsonObject response(String event, int code, String msg, JsonObject data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("status", status);
        reply.addProperty("event", event);
        return reply;
    }

    private void counter(HttpExchange ex) throws IOException {
        Account account = WalletRoutes.caller(s, ex);
        if (account == null) {
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (account) {
            data.addProperty("counter", counter(account).used);
        }
        data.addProperty("limit", LIMIT);
        StandInService.json(ex, 200, response("", 200, "ok", data).toString());
    }

    /** The request's text as task lines, sent as server-sent events: CONTENT per line, then DONE. */
    private void stream(HttpExchange ex) throws IOException {
        Account account = WalletRoutes.caller(s, ex);
        if (account == null) {
            return;
        }
        Map<String, String> query = StandInService.form(ex);
        String requestId = query.get("request_id");
        boolean allowed;
        synchronized (account) {
            Counter counter = counter(account);
            allowed = counter.used < LIMIT;
            if (allowed) {
                counter.used++;
            }
        }
        List<JsonObject> events = new ArrayList<>();
        if (!allowed) {
            events.add(response("EXCEPTION", 1004, "request limit reached", null));
        } else {
            String input = "";
            try {
                String description = new String(Base64.getUrlDecoder().decode(query.get("description")), StandardCharsets.UTF_8);
                input = JsonParser.parseString(description).getAsJsonObject().get("input").getAsString();
            } catch (RuntimeException e) {
                // no description: an empty answer
            }
            List<String> parts = new ArrayList<>();
            if (String.valueOf(query.get("scenario_name")).startsWith("outline")) {
                parts.add("<title>" + input.trim() + "</title>");
            }
            for (String line : input.split("\\s*(\\n|[.;,!?。；，！？]|\\band\\b|\\bthen\\b)\\s*")) {
                if (!line.trim().isEmpty()) {
                    parts.add("<p>" + line.trim() + "</p>");
                }
            }
            for (String part : parts) {
                JsonObject data = new JsonObject();
                data.addProperty("request_id", requestId);
                data.addProperty("created", System.currentTimeMillis());
                data.addProperty("text", part);
                events.add(response("CONTENT", 200, "ok", data));
            }
            JsonObject done = new JsonObject();
            done.addProperty("request_id", requestId);
            done.addProperty("finish_reason", "stop");
            events.add(response("DONE", 200, "ok", done));
        }
        StringBuilder body = new StringBuilder();
        for (JsonObject event : events) {
            body.append("data: ").append(event).append("\n\n");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
