package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the text-recognition service (a plain stand-in: no recognition engine).
 * /third/ocr/v1/getLimit tells an account its quota (20) and how many it used;
 * /third/ocr/v1/ocr counts one and answers, as the picture's one line of text, what it was sent
 * (the picture's size in bytes). A token no account holds gets code 11405 (sign in first); a used-up
 * quota gets 11429.
 * The card-scan address (the bootstrap profile's cardscanUrl) reads the card picture sent as the
 * body and answers, as the card's one name, what it was sent (the picture's size in bytes); a token
 * no account holds gets 401.
 */
final class CaptureRoutes {
    static final int QUOTA = 20;
    static final String CARD_SCAN = "/cardscan";

    /** How many recognitions an account used. */
    static final class Usage {
        int used;
    }

    private CaptureRoutes() {
    }

    static void register(StandInService s) {
        s.route("/third/ocr/v1/getLimit", ex -> {
            Usage usage = usage(s, StandInService.form(ex).get("authToken"));
            if (usage == null) {
                StandInService.json(ex, 200, "{\"code\":11405,\"message\":\"not signed in\"}");
                return;
            }
            synchronized (usage) {
                StandInService.json(ex, 200, "{\"code\":200,\"content\":{\"quota\":" + QUOTA + ",\"used\":" + usage.used + "}}");
            }
        });
        s.route("/third/ocr/v1/ocr", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Usage usage = usage(s, field(body, "authToken"));
            if (usage == null) {
                StandInService.json(ex, 200, "{\"code\":11405,\"message\":\"not signed in\"}");
                return;
            }
            String image = field(body, "image");
            int size = image == null ? 0 : Base64.getMimeDecoder().decode(image.replace("\\/", "/")).length;
            synchronized (usage) {
                if (usage.used >= QUOTA) {
                    StandInService.json(ex, 200, "{\"code\":11429,\"message\":\"no recognitions left\"}");
                    return;
                }
                usage.used++;
            }
            String result = "{\"words_result_num\":1,\"words_result\":[{\"words\":\"picture of " + size + " bytes\"}]}";
            StandInService.json(ex, 200, "{\"code\":200,\"content\":{\"result\":\"" + result.replace("\"", "\\\"") + "\"}}");
        });
        s.route(CARD_SCAN, ex -> {
            byte[] card = ex.getRequestBody().readAllBytes();
            try {
                s.account(ex.getRequestHeaders().getFirst("auth"));
            } catch (Exception e) {
                StandInService.reply(ex, 401, "text/plain", new byte[0]);
                return;
            }
            String xml = "<card><item fldType=\"name\" orient=\"0\"><t w=\"100\">Card of " + card.length
                    + " bytes</t></item></card>";
            StandInService.reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Usage usage(StandInService s, String token) {
        try {
            return s.account(token).data("ocr", Usage::new);
        } catch (Exception e) {
            return null;
        }
    }

    /** The string field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
