// Part of the services stand-in (see StandInService): the material library's file service
// (/files/common-services/uploaded/single). Keeps each account's uploaded materials (their metadata
// and file size); a file whose content hash the account already has is answered as a duplicate
// (code 1), a new one as stored (code 0), both with the stored metadata and the quota used.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.StandInService.Account;

final class LibraryRoutes {

    /** Bytes an account may store. */
    static final long UPLOAD_LIMIT = 1L << 30;

    private final StandInService s;

    private LibraryRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        LibraryRoutes r = new LibraryRoutes(s);
        s.route("/files/common-services/uploaded/single", r::upload);
    }

    /** An account's materials by id, and the bytes they take. */
    static final class Materials {
        final Map<String, JsonObject> byId = new LinkedHashMap<>();
        long used;
    }

    private void upload(HttpExchange ex) throws IOException {
        Account account;
        try {
            String token = ex.getRequestHeaders().getFirst("yxbj-auth-token");
            account = s.account(token != null ? token : ex.getRequestHeaders().getFirst("auth"));
        } catch (Exception e) {
            StandInService.json(ex, 401, "{}");
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query == null || !query.contains("serviceData=")) {
            DiscoveryRoutes.publicFile(s, ex, account); // a picture of the public pages (avatar, snapshot)
            return;
        }
        String serviceData = null;
        for (String part : (query == null ? "" : query).split("&")) {
            if (part.startsWith("serviceData=")) {
                serviceData = URLDecoder.decode(part.substring("serviceData=".length()), "UTF-8");
                if (serviceData.contains("%")) {
                    serviceData = URLDecoder.decode(serviceData, "UTF-8");
                }
            }
        }
        long received = ex.getRequestBody().readAllBytes().length;
        JsonObject metadata = serviceData == null ? new JsonObject()
                : JsonParser.parseString(serviceData).getAsJsonObject().getAsJsonObject("metadata");
        JsonObject answer = new JsonObject();
        synchronized (account) {
            Materials materials = account.data("library.materials", Materials::new);
            String hash = metadata.has("resourceHash") && !metadata.get("resourceHash").isJsonNull()
                    ? metadata.get("resourceHash").getAsString() : null;
            JsonObject stored = null;
            for (JsonObject m : materials.byId.values()) {
                if (hash != null && hash.equals(m.get("resourceHash").getAsString())) {
                    stored = m;
                }
            }
            if (stored == null) {
                stored = metadata.deepCopy();
                if (!stored.has("materialId") || stored.get("materialId").isJsonNull()) {
                    stored.addProperty("materialId", account.id + "-" + (materials.byId.size() + 1));
                }
                if (hash == null) {
                    stored.addProperty("resourceHash", "");
                }
                stored.addProperty("updateTime", System.currentTimeMillis());
                materials.byId.put(stored.get("materialId").getAsString(), stored);
                materials.used += metadata.has("resourceSize") ? metadata.get("resourceSize").getAsLong() : received;
                answer.addProperty("code", 0);
            } else {
                answer.addProperty("code", 1);
            }
            answer.addProperty("message", "ok");
            answer.add("metadata", stored);
            answer.addProperty("uploadLimit", String.valueOf(UPLOAD_LIMIT));
            answer.addProperty("usedQuota", String.valueOf(materials.used));
        }
        JsonObject reply = new JsonObject();
        reply.add("serviceData", answer);
        StandInService.json(ex, 200, reply.toString());
    }
}
