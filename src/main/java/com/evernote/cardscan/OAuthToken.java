/*
 * Holds one OAuth access token with its expiry, optional refresh-after time, version, scope,
 * origin and revoked flag, and converts it to and from a JSON object. toJson writes dates as epoch
 * milliseconds and the origin as its integer code. fromJson reads each key only when it is
 * present, so a missing key leaves that field as it already was.
 */
package com.evernote.cardscan;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthToken {
    public String scope;

    public String token;

    public Date expirationDate;

    public Date refreshAfterDate;

    public short oAuthVersion;

    /**
     * Records whether a token was created on this device or came from the server; the integer
     * codes are what toJson stores and what valueOf reads back.
     */
    public enum Origin {
        UnknownOrigin(0),
        LocalOrigin(1),
        ServerOrigin(2);

        private final int value;

        Origin(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Finds the constant by a linear search over the codes; any code without a match, such as
         * 7, gives UnknownOrigin instead of throwing.
         */
        public static Origin valueOf(int i) {
            for (Origin origin : values()) {
                if (origin.getValue() == i) {
                    return origin;
                }
            }
            return UnknownOrigin;
        }
    }

    public Origin origin = Origin.UnknownOrigin;

    public boolean hasRevoked = false;

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("token", this.token);
        // expirationDate is dereferenced without a check, so a null expiry throws
        // NullPointerException here; refreshAfterDate is instead left out of the JSON when null.
        jSONObject.put("expirationDate", this.expirationDate.getTime());
        Date date = this.refreshAfterDate;
        if (date != null) {
            jSONObject.put("refreshAfterDate", date.getTime());
        }
        // The short is widened to int for JSON, and fromJson narrows it back with a cast.
        jSONObject.put("oAuthVersion", (int) this.oAuthVersion);
        jSONObject.put("scope", this.scope);
        jSONObject.put("origin", this.origin.getValue());
        jSONObject.put("hasRevoked", this.hasRevoked);
        return jSONObject;
    }

    public void fromJson(JSONObject jSONObject) throws JSONException {
        if (jSONObject.has("token")) {
            this.token = jSONObject.getString("token");
        }
        if (jSONObject.has("expirationDate")) {
            this.expirationDate = new Date(jSONObject.getLong("expirationDate"));
        }
        if (jSONObject.has("refreshAfterDate")) {
            long j = jSONObject.getLong("refreshAfterDate");
            // A stored 0 counts as no refresh date, so refreshAfterDate keeps its current value
            // instead of becoming the epoch.
            if (!(j == 0)) {
                this.refreshAfterDate = new Date(j);
            }
        }
        if (jSONObject.has("oAuthVersion")) {
            this.oAuthVersion = (short) jSONObject.getInt("oAuthVersion");
        }
        if (jSONObject.has("scope")) {
            this.scope = jSONObject.getString("scope");
        }
        if (jSONObject.has("origin")) {
            // An unrecognised stored code becomes UnknownOrigin rather than failing the parse.
            this.origin = Origin.valueOf(jSONObject.getInt("origin"));
        }
        if (jSONObject.has("hasRevoked")) {
            this.hasRevoked = jSONObject.getBoolean("hasRevoked");
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ token=");
        // Token and scope are wrapped in quotes so that a real string can be told apart from null.
        sb.append(this.token == null ? "null" : "\"" + this.token + "\"");
        sb.append(", expirationDate=");
        Date date = this.expirationDate;
        sb.append(date == null ? "null" : date.toString());
        sb.append(", refreshAfterDate=");
        Date date2 = this.refreshAfterDate;
        sb.append(date2 == null ? "null" : date2.toString());
        sb.append(", oAuthVersion=");
        sb.append((int) this.oAuthVersion);
        sb.append(", scope=");
        sb.append(this.scope != null ? "\"" + this.scope + "\"" : "null");
        sb.append(", origin=");
        sb.append(this.origin.name());
        sb.append(", hasRevoked=");
        sb.append(this.hasRevoked);
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Same as the full constructor with no refresh-after date.
     */
    public OAuthToken(String token, Date expirationDate, short oAuthVersion, String scope, Origin origin) {
        this(token, expirationDate, null, oAuthVersion, scope, origin);
    }

    public OAuthToken(String token, Date expirationDate, Date refreshAfterDate, short oAuthVersion, String scope, Origin origin) {
        this.token = token;
        this.expirationDate = expirationDate;
        this.refreshAfterDate = refreshAfterDate;
        this.oAuthVersion = oAuthVersion;
        this.scope = scope;
        this.origin = origin;
    }

    /**
     * Used before fromJson; origin starts as UnknownOrigin, hasRevoked as false, and the other
     * fields as null or 0.
     */
    public OAuthToken() {
    }
}
