// Part of the replacement of the app's backend and of Branch's service (stubs/server): Branch's service and the push installations.
package backend;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement of Branch's server for the Branch Android SDK 2.19.5 (api.branch.io: v1/install, v1/open, v1/url,
 * v1/close, v1/event, v1/profile, v1/logout, v1/credits; cdn.branch.io: the URL skip list), the app's link domain
 * (a click on a short link) and the device installations the framework registers for push (PUT/GET
 * /api/v1/installations/{uuid}). Records are in memory; callers hold the lock on the backend's Api.
 */
final class BranchApi {
    static final String API_HOST = "api.branch.io";
    static final String CDN_HOST = "cdn.branch.io";
    static final String LINK_HOST = "vidi.app.link";
    private static final String INSTALLATIONS = "/api/v1/installations/";
    /** How long a click waits for the app's install or open that it is matched to (by the client's address). */
    private static final long MATCH_WINDOW_MS = 2 * 60 * 60 * 1000L;
    /** The dashboard's reward rule: a "signup" by a user who came through a referral link credits both users. */
    private static final int REFERRAL_REWARD = 100;
    private static final String[] LINK_FIELDS = {"feature", "channel", "campaign", "stage", "tags"};

    private final Random random = new Random();
    private final Map<String, JSONObject> links = new HashMap<>();          // alias -> link
    private final List<JSONObject> clicks = new ArrayList<>();
    private final Map<String, JSONObject> identities = new HashMap<>();     // identity_id -> identity
    private final Map<String, String> developerIds = new HashMap<>();       // developer identity -> identity_id
    private final Map<String, String> devices = new HashMap<>();            // hardware_id -> device_fingerprint_id
    private final Map<String, JSONObject> installations = new HashMap<>();
    private long nextId = 500000000000000000L;

    static boolean handles(String host, String path) {
        return API_HOST.equals(host) || CDN_HOST.equals(host) || LINK_HOST.equals(host) || path.startsWith(INSTALLATIONS);
    }

    void reset() {
        links.clear();
        clicks.clear();
        identities.clear();
        developerIds.clear();
        devices.clear();
        installations.clear();
    }

    Object call(String method, String host, String path, byte[] raw, String clientAddress) throws JSONException {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (path.startsWith(INSTALLATIONS)) return installation(method, path.substring(INSTALLATIONS.length()), body);
        // Branch's CDN serves the SDK a skip-list file, but this stub answers every request to
        // that host with 404, whatever the path or method, so the SDK never gets a newer list from
        // here.
        if (CDN_HOST.equals(host)) throw new Api.Failure(404, "No newer skip list");   // the SDK keeps its own list
        if (LINK_HOST.equals(host)) return click(path.substring(1), clientAddress);
        if (method.equals("GET") && path.startsWith("/v1/credits/")) return credits(identity(path.substring(12)));
        if (!method.equals("POST")) throw new Api.Failure(405, "Method not allowed");
        if (!body.optString("branch_key").startsWith("key_")) throw new Api.Failure(400, "Invalid or missing app id, Branch key, or secret");
        switch (path) {
            case "/v1/install":
            case "/v1/open":
                return session(path.equals("/v1/install"), body, clientAddress);
            case "/v1/url":
                return createLink(body);
            case "/v1/profile":
                return identify(body);
            case "/v1/logout":
                return sessionAnswer(newIdentity(), body.optString("device_fingerprint_id"));
            case "/v1/event":
                return event(body);
            case "/v1/close":
                return new JSONObject();
            default:
                throw new Api.Failure(404, "Unknown endpoint " + path);
        }
    }

    /** v1/install and v1/open: a session, and the parameters of the link that brought the user, if any. */
    private JSONObject session(boolean install, JSONObject body, String clientAddress) throws JSONException {
        JSONObject identity = install ? null : identities.get(body.optString("identity_id"));
        if (identity == null) identity = newIdentity();
        String fingerprint = devices.computeIfAbsent(body.optString("hardware_id", "unknown"), k -> id());
        JSONObject click = null;
        boolean guaranteed = true;
        if (body.has("link_identifier")) {
            click = find(clicks, "id", body.getString("link_identifier"));
        } else if (body.has("android_app_link_url")) {
            URI url = URI.create(body.getString("android_app_link_url"));
            String alias = url.getPath() == null ? "" : url.getPath().replaceFirst("^/", "");
            if (LINK_HOST.equals(url.getHost()) && links.containsKey(alias)) click = recordClick(alias, clientAddress);
        } else if (body.optInt("is_referrable", 1) == 1) {
            // Deferred deep linking: the latest click from this client that no session has taken yet.
            guaranteed = false;
            for (JSONObject c : clicks) {
                if (c.getString("address").equals(clientAddress) && !c.has("taken")
                        && System.currentTimeMillis() - c.getLong("at") < MATCH_WINDOW_MS) click = c;
            }
        }
        JSONObject data = new JSONObject().put("+clicked_branch_link", click != null).put("+is_first_session", install);
        if (click != null) {
            click.put("taken", true);
            JSONObject link = links.get(click.getString("alias"));
            for (Iterator<String> keys = link.getJSONObject("data").keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, link.getJSONObject("data").get(key));
            }
            for (String field : LINK_FIELDS) if (link.has(field)) data.put("~" + field, link.get(field));
            data.put("~id", link.getString("id")).put("~creation_source", link.optInt("creation_source", 2))
                    .put("~referring_link", link.getString("url")).put("+match_guaranteed", guaranteed)
                    .put("+click_timestamp", click.getLong("at") / 1000);
            if ("referral".equals(link.optString("feature")) && link.has("identity_id")
                    && !link.getString("identity_id").equals(identity.getString("identity_id"))) {
                identity.put("referred_by", link.getString("identity_id"));
            }
            if (install) identity.put("referring_data", data.toString());
        } else if (body.has("external_intent_uri")) {
            data.put("+non_branch_link", body.getString("external_intent_uri"));
        }
        JSONObject answer = sessionAnswer(identity, fingerprint).put("data", data.toString());
        if (click != null) answer.put("link_click_id", click.getString("id"));
        return answer;
    }

    /** v1/url: keeps the link's parameters under a new alias (or the one asked for) and answers its short URL. */
    private JSONObject createLink(JSONObject body) throws JSONException {
        Object data = body.opt("data");
        JSONObject params = data instanceof JSONObject ? (JSONObject) data
                : data instanceof String && !((String) data).isEmpty() ? new JSONObject((String) data) : new JSONObject();
        String alias = body.optString("alias");
        JSONObject link = new JSONObject().put("data", params).put("id", id()).put("identity_id", body.optString("identity_id"))
                .put("type", body.optInt("type")).put("creation_source", 2);
        for (String field : LINK_FIELDS) if (body.has(field)) link.put(field, body.get(field));
        if (!alias.isEmpty()) {
            JSONObject taken = links.get(alias);
            if (taken != null) {
                if (sameLink(taken, link)) return new JSONObject().put("url", taken.getString("url"));
                throw new Api.Failure(409, "Alias " + alias + " is already taken");
            }
        } else {
            do alias = randomAlias(); while (links.containsKey(alias));
        }
        link.put("url", "https://" + LINK_HOST + "/" + alias);
        links.put(alias, link);
        return new JSONObject().put("url", link.getString("url"));
    }

    /** A click on a short link (in a browser): recorded for the app's next session, then sent on to the store. */
    private Object click(String alias, String clientAddress) throws JSONException {
        JSONObject link = links.get(alias);
        if (link == null) throw new Api.Failure(404, "No link " + alias);
        JSONObject params = link.getJSONObject("data");
        String target = params.optString("$android_url", params.optString("$fallback_url", "https://" + LINK_HOST + "/"));
        recordClick(alias, clientAddress);
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + target + "\"></head></html>";
        return new Api.Blob(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", 0);
    }

    private JSONObject recordClick(String alias, String clientAddress) throws JSONException {
        JSONObject click = new JSONObject().put("id", id()).put("alias", alias).put("address", clientAddress)
                .put("at", System.currentTimeMillis());
        clicks.add(click);
        return click;
    }

    /** v1/profile: the developer's user id names one identity on every device it logs in on. */
    private JSONObject identify(JSONObject body) throws JSONException {
        JSONObject current = identity(body.optString("identity_id"));
        String userId = body.getString("identity");
        String known = developerIds.putIfAbsent(userId, current.getString("identity_id"));
        JSONObject identity = known == null ? current : identities.get(known);
        identity.put("identity", userId);
        JSONObject answer = new JSONObject().put("identity_id", identity.getString("identity_id"))
                .put("identity", userId).put("link", userLink(identity));
        if (identity.has("referring_data")) answer.put("referring_data", identity.getString("referring_data"));
        return answer;
    }

    /** v1/event: counts the action; the referral reward rule credits a referred user's "signup". */
    private JSONObject event(JSONObject body) throws JSONException {
        JSONObject identity = identity(body.optString("identity_id"));
        String event = body.getString("event");
        JSONObject counts = identity.getJSONObject("events");
        counts.put(event, counts.optInt(event) + 1);
        String referrer = identity.optString("referred_by");
        if (event.equals("signup") && counts.getInt(event) == 1 && identities.containsKey(referrer)) {
            credit(identity, REFERRAL_REWARD);
            credit(identities.get(referrer), REFERRAL_REWARD);
        }
        return new JSONObject();
    }

    private static JSONObject credits(JSONObject identity) throws JSONException {
        return new JSONObject().put("default", identity.optInt("credits"));
    }

    private static void credit(JSONObject identity, int amount) throws JSONException {
        identity.put("credits", identity.optInt("credits") + amount);
    }

    /** PUT keeps the device's installation (its push token above all); GET reads it back. */
    private JSONObject installation(String method, String uuid, JSONObject body) throws JSONException {
        if (method.equals("GET")) {
            JSONObject kept = installations.get(uuid);
            if (kept == null) throw new Api.Failure(404, "No installation " + uuid);
            return new JSONObject().put("installation", kept);
        }
        if (!method.equals("PUT")) throw new Api.Failure(405, "Method not allowed");
        JSONObject installation = body.optJSONObject("installation");
        if (installation == null || installation.optString("device_token").trim().isEmpty()) {
            throw new Api.Failure(422, "device_token is required");
        }
        JSONObject kept = new JSONObject(installation.toString()).put("uuid", uuid)
                .put("updated_at", System.currentTimeMillis() / 1000);
        installations.put(uuid, kept);
        return new JSONObject().put("installation", kept);
    }

    private JSONObject sessionAnswer(JSONObject identity, String fingerprint) throws JSONException {
        return new JSONObject().put("session_id", id()).put("identity_id", identity.getString("identity_id"))
                .put("device_fingerprint_id", fingerprint).put("link", userLink(identity));
    }

    private JSONObject newIdentity() throws JSONException {
        JSONObject identity = new JSONObject().put("identity_id", id()).put("events", new JSONObject());
        identities.put(identity.getString("identity_id"), identity);
        return identity;
    }

    private JSONObject identity(String identityId) {
        JSONObject identity = identities.get(identityId);
        if (identity == null) throw new Api.Failure(400, "Unknown identity " + identityId);
        return identity;
    }

    private static String userLink(JSONObject identity) throws JSONException {
        return "https://" + LINK_HOST + "/a/key?%24identity_id=" + identity.getString("identity_id");
    }

    private static boolean sameLink(JSONObject a, JSONObject b) throws JSONException {
        if (!a.getJSONObject("data").toString().equals(b.getJSONObject("data").toString())) return false;
        for (String field : LINK_FIELDS) if (!String.valueOf(a.opt(field)).equals(String.valueOf(b.opt(field)))) return false;
        return true;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) if (value.equals(row.optString(key))) return row;
        return null;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private String randomAlias() {
        String chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder alias = new StringBuilder();
        for (int i = 0; i < 11; i++) alias.append(chars.charAt(random.nextInt(chars.length())));
        return alias.toString();
    }
}
