// Part of the replacement of the app's backend and of Branch's service (stubs/server): the app's API.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The API's records (in memory, loaded from backend/seed.json) and its rules. Callers hold the lock on this object. */
final class Api {
    static final String PREFIX = "/api/v2/";
    static final String STORAGE_HOST = "storage.backend.example";
    private static final String[] SEED_TABLES = {"users", "tags", "currencies", "destinations", "locations", "offers",
            "variants", "age_bands", "booking_questions", "videos", "coupons", "settings"};
    private static final String[] PROFILE = {"first_name", "last_name", "email", "bio", "homepage_url", "country_code",
            "phone_number", "big_id", "currency_code"};
    private static final Pattern DATA_URL = Pattern.compile("data:(image/[\\w.+-]+);base64,(.*)", Pattern.DOTALL);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Blob {
        final byte[] data;
        final String type;
        final long seq;

        Blob(byte[] data, String type, long seq) {
            this.data = data;
            this.type = type;
            this.seq = seq;
        }
    }

    static final class Req {
        final String method;
        final List<String> path;
        final Map<String, List<String>> query;
        final JSONObject body;
        final String token, currency;

        Req(String method, List<String> path, Map<String, List<String>> query, JSONObject body, String token, String currency) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
            this.currency = currency;
        }

        String param(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        boolean is(String method, int segments) {
            return this.method.equals(method) && path.size() == segments;
        }
    }

    private final String mediaBase;
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();   // token -> user id
    private final Map<String, Blob> files = new HashMap<>();         // uploads and avatars by path
    private JSONObject seed;
    private List<JSONObject> places;   // the place data of the Places stand-in (the app's assets/places.json), read once
    private long seq;

    Api(String mediaBase) {
        this.mediaBase = mediaBase;
        reset();
    }

    void reset() {
        try {
            String text = new String(resource("backend/seed.json"), StandardCharsets.UTF_8)
                    .replace("https://" + STORAGE_HOST + "/", mediaBase + "/");
            seed = new JSONObject(text);
            if (places == null) places = list(new JSONArray(new String(resource("places.json"), StandardCharsets.UTF_8)));
            db.clear();
            sessions.clear();
            files.clear();
            for (String table : SEED_TABLES) db.put(table, list(seed.optJSONArray(table)));
            for (String table : new String[]{"orders", "order_items", "payments"}) db.put(table, new ArrayList<JSONObject>());
            LocalDate today = LocalDate.now();
            for (JSONObject v : rows("variants")) {
                v.put("available_dates", availableDates(v.getJSONArray("available_days"), today)).remove("available_days");
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad seed", e);
        }
    }

    // region routing

    JSONObject call(Req r) throws JSONException {
        String collection = r.path.isEmpty() ? "" : r.path.get(0);
        switch (collection) {
            case "sessions":
                if (r.is("POST", 1)) return login(r.body);
                if (r.is("GET", 2)) return envelope(sessionUser(r.path.get(1)), r.path.get(1));
                if (r.is("DELETE", 2)) {
                    sessionUser(r.path.get(1));
                    sessions.remove(r.path.get(1));
                    return new JSONObject();
                }
                break;
            case "users":
                if (r.is("GET", 1)) return users(r);
                if (r.is("POST", 1)) return signUp(wrapped(r.body, "user"));
                if (r.is("PUT", 2)) return updateUser(r, r.path.get(1));
                if (r.is("POST", 3) && r.path.get(2).equals("password_reset")) return passwordReset(r.path.get(1));
                break;
            case "tags":
            case "currencies":
            case "destinations":
            case "locations":
                if (r.is("GET", 1)) return new JSONObject().put(collection, copies(filter(rows(collection), r)));
                break;
            case "videos":
                if (r.is("GET", 1)) return videos(r);
                if (r.is("POST", 1)) return createVideo(r);
                break;
            case "offers":
                if (r.is("GET", 2)) return offer(intOf(r.path.get(1)), currency(r.currency));
                if (r.is("GET", 1) && r.param("id") != null) return offer(intOf(r.param("id")), currency(r.currency));
                break;
            case "orders":
                if (r.is("POST", 1)) return single("orders", orderJson(createOrder(me(r), wrapped(r.body, "order")), currency(r.currency)));
                if (r.path.size() >= 3 && r.path.get(2).equals("order_items")) {
                    if (r.is("POST", 3)) return saveItem(r, intOf(r.path.get(1)), null);
                    if (r.is("PUT", 4)) return saveItem(r, intOf(r.path.get(1)), intOf(r.path.get(3)));
                }
                break;
            case "coupons":
                if (r.is("POST", 1)) return redeem(r);
                break;
            case "payments":
                if (r.is("POST", 1)) return pay(r);
                break;
            case "data":
                if (r.path.size() == 2) return data(r, r.path.get(1));
                break;
            default:
        }
        throw new Failure(404, "Not found");
    }

    JSONObject settings() throws JSONException {
        return new JSONObject().put("settings", new JSONArray(rows("settings")));
    }

    String upload(String path, byte[] data, String type) {
        files.put(path, new Blob(data, type != null ? type : mimeType(path), ++seq));
        return BackendServer.md5(data);
    }

    Blob file(String path) {
        Blob stored = files.get(path);
        if (stored != null || !path.startsWith("/files/") || path.contains("..")) return stored;
        try {
            return new Blob(resource("backend" + path), mimeType(path), 0);
        } catch (IOException e) {
            return null;
        }
    }

    // endregion
    // region users and sessions

    private JSONObject login(JSONObject body) throws JSONException {
        JSONObject auth = body.optJSONObject("data") != null ? body.getJSONObject("data").optJSONObject("auth") : null;
        if (auth == null) auth = wrapped(body, "auth");
        JSONObject user = userByEmail(auth.optString("email"));
        if (user == null || !user.getString("password").equals(auth.optString("password"))) {
            throw new Failure(401, "Invalid email or password");
        }
        return envelope(user, newSession(user));
    }

    private JSONObject signUp(JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        checkEmail(email, null);
        checkPassword(in.optString("password"));
        String now = now();
        JSONObject user = new JSONObject().put("id", nextId("users")).put("uuid", UUID.randomUUID().toString())
                .put("email", email).put("password", in.getString("password"))
                .put("first_name", in.optString("first_name")).put("last_name", in.optString("last_name"))
                .put("created_at", now).put("updated_at", now);
        rows("users").add(user);
        return envelope(user, newSession(user));
    }

    private JSONObject updateUser(Req r, String id) throws JSONException {
        JSONObject user = me(r);
        if (!String.valueOf(user.getInt("id")).equals(id)) throw new Failure(403, "You can only change your own profile");
        applyProfile(user, wrapped(r.body, "user"));
        return new JSONObject().put("user", userJson(user, true));
    }

    private void applyProfile(JSONObject user, JSONObject in) throws JSONException {
        for (String key : PROFILE) {
            if (!in.has(key) || in.isNull(key)) continue;
            String value = in.optString(key).trim();
            if (key.equals("email")) checkEmail(value, user);
            if (key.equals("currency_code") && !value.isEmpty()) {
                JSONObject cur = find(rows("currencies"), "code", value.toUpperCase(Locale.US));
                if (cur == null) throw new Failure(422, "Currency " + value + " is not supported");
                value = cur.getString("code");
            }
            user.put(key, value);
        }
        if (in.has("password")) {
            checkPassword(in.optString("password"));
            user.put("password", in.getString("password"));
        }
        if (in.has("profile_pic_base")) user.put("profile_pic", storeAvatar(user, in.optString("profile_pic_base")));
        user.put("updated_at", now());
    }

    private String storeAvatar(JSONObject user, String dataUrl) throws JSONException {
        Matcher m = DATA_URL.matcher(dataUrl.trim());
        byte[] image;
        try {
            image = m.matches() ? Base64.getDecoder().decode(m.group(2).replaceAll("\\s", "")) : new byte[0];
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) throw new Failure(422, "Profile picture must be a base64 image data URL");
        String path = "/avatars/" + user.getInt("id") + "-" + (seq + 1) + (m.group(1).endsWith("png") ? ".png" : ".jpg");
        files.put(path, new Blob(image, m.group(1), ++seq));
        return mediaBase + path;
    }

    private JSONObject passwordReset(String email) throws JSONException {
        JSONObject user = userByEmail(email);
        if (user == null) throw new Failure(404, "No account found for " + email);
        user.put("reset_token", token());   // the mail with the reset link is not sent
        return new JSONObject().put("message", "Password reset instructions have been sent to " + email);
    }

    private JSONObject users(Req r) throws JSONException {
        Integer viewer = r.token == null ? null : sessions.get(r.token);
        Set<Integer> ids = ids(r);
        JSONArray out = new JSONArray();
        for (JSONObject u : filter(rows("users"), r)) {
            int id = u.getInt("id");
            if (ids.isEmpty() || ids.contains(id)) out.put(userJson(u, viewer != null && viewer == id));
        }
        return new JSONObject().put("users", out);
    }

    private void checkEmail(String email, JSONObject self) {
        if (!EMAIL.matcher(email).matches()) throw new Failure(422, "Email is invalid");
        JSONObject other = userByEmail(email);
        if (other != null && other != self) throw new Failure(422, "Email has already been taken");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw new Failure(422, "Password is too short (minimum is 6 characters)");
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : rows("users")) if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JSONObject envelope(JSONObject user, String token) throws JSONException {
        return new JSONObject().put("user", userJson(user, true))
                .put("session", new JSONObject().put("id", token).put("user_id", user.getInt("id")));
    }

    private String newSession(JSONObject user) throws JSONException {
        String token = token();
        sessions.put(token, user.getInt("id"));
        return token;
    }

    private JSONObject sessionUser(String token) {
        Integer id = token == null ? null : sessions.get(token);
        if (id == null) throw new Failure(401, token == null ? "Authentication required" : "Invalid or expired session");
        return byId("users", id);
    }

    private JSONObject me(Req r) {
        return sessionUser(r.token);
    }

    /** The user as others see it (no contact data), or as its owner does; video_ids run oldest to newest. */
    private JSONObject userJson(JSONObject user, boolean self) throws JSONException {
        JSONObject out = copy(user, "password", "reset_token");
        if (!self) for (String key : new String[]{"email", "phone_number", "big_id"}) out.remove(key);
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject v : rows("videos")) if (v.getInt("user_id") == user.getInt("id")) own.add(v);
        own.sort(byCreated());
        JSONArray ids = new JSONArray();
        for (JSONObject v : own) ids.put(v.getInt("id"));
        return out.put("video_ids", ids);
    }

    // endregion
    // region videos, locations, offers

    private JSONObject videos(Req r) throws JSONException {
        Set<Integer> ids = ids(r);
        List<JSONObject> found = new ArrayList<>();
        final Map<JSONObject, Double> distance = new HashMap<>();
        String coordinates = r.param("filter[coordinates]");
        double[] centre = null;
        double radius = 20;
        if (coordinates != null) {
            String[] latLng = coordinates.split(",");
            try {
                centre = new double[]{Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())};
                if (r.param("filter[distance]") != null) radius = Double.parseDouble(r.param("filter[distance]").trim());
            } catch (RuntimeException e) {
                throw new Failure(422, "filter[coordinates] must be lat,lng and filter[distance] a number of km");
            }
        }
        String offerId = null;
        for (Map.Entry<String, String> f : equalities(r).entrySet()) if (f.getKey().equals("offer_id")) offerId = f.getValue();
        for (JSONObject v : rows("videos")) {
            JSONObject loc = byId("locations", v.getInt("location_id"));
            if (!ids.isEmpty() && !ids.contains(v.getInt("id"))) continue;
            if (offerId != null && !ints(loc.getJSONArray("offer_ids")).contains(intOf(offerId))) continue;
            if (!matches(v, r, "offer_id")) continue;
            if (centre != null) {
                double km = km(centre[0], centre[1], loc.getDouble("latitude"), loc.getDouble("longitude"));
                if (km > radius) continue;
                distance.put(v, km);
            }
            found.add(v);
        }
        String sort = r.param("sort") != null ? r.param("sort") : centre != null ? "distance" : "-created_at";
        Comparator<JSONObject> order = sort.replace("-", "").equals("distance") && centre != null
                ? Comparator.comparing(distance::get) : sort.replace("-", "").equals("id")
                ? Comparator.comparingInt(v -> v.optInt("id")) : byCreated();
        found.sort(sort.startsWith("-") ? order.reversed() : order);
        int total = found.size();
        int offset = Math.max(0, intParam(r, "page[offset]", 0));
        int limit = Math.max(0, intParam(r, "page[limit]", total));
        List<JSONObject> page = found.subList(Math.min(offset, total), Math.min(total, offset + Math.min(limit, total)));
        return videoEnvelope(page, currency(r.currency))
                .put("meta", new JSONObject().put("count", total).put("offset", offset).put("limit", limit));
    }

    private JSONObject videoEnvelope(List<JSONObject> videos, JSONObject cur) throws JSONException {
        JSONArray vs = new JSONArray();
        Set<Integer> locIds = new LinkedHashSet<>(), offerIds = new LinkedHashSet<>();
        for (JSONObject v : videos) {
            vs.put(videoJson(v));
            locIds.add(v.getInt("location_id"));
        }
        JSONArray locs = new JSONArray(), offers = new JSONArray();
        for (int id : locIds) {
            JSONObject loc = byId("locations", id);
            locs.put(copy(loc));
            for (int o : ints(loc.getJSONArray("offer_ids"))) offerIds.add(o);
        }
        for (int id : offerIds) offers.put(offerJson(byId("offers", id), cur));
        return new JSONObject().put("videos", vs).put("locations", locs).put("offers", offers);
    }

    private JSONObject videoJson(JSONObject v) throws JSONException {
        return copy(v).put("created_at", isoDateTime(v.getString("created_at"))).put("updated_at", isoDateTime(v.getString("updated_at")));
    }

    private JSONObject createVideo(Req r) throws JSONException {
        JSONObject user = me(r);
        JSONObject in = wrapped(r.body, "video");
        String name = in.optString("file_name");
        String path = null;
        long newest = -1;
        for (Map.Entry<String, Blob> f : files.entrySet()) {
            if (!name.isEmpty() && f.getKey().endsWith("/uploads/" + name) && f.getValue().seq > newest) {
                path = f.getKey();
                newest = f.getValue().seq;
            }
        }
        if (path == null) throw new Failure(422, "No uploaded file named " + name);
        JSONObject place = in.optJSONObject("location_attributes");
        if (place == null || place.optString("place_id").isEmpty()) throw new Failure(422, "Location is required");
        JSONObject loc = find(rows("locations"), "place_id", place.getString("place_id"));
        String now = now();
        if (loc == null) {
            String placeName = place.optString("name", "Unnamed place");
            // the city: the destination the place names, else the first one; the coordinates: the place's own in the
            // place data, else the city's
            JSONObject dest = rows("destinations").get(0);
            for (JSONObject d : rows("destinations")) if (placeName.contains(d.getString("name"))) dest = d;
            JSONObject spot = find(places, "id", place.getString("place_id"));
            if (spot == null) spot = dest;
            loc = new JSONObject().put("id", nextId("locations")).put("name", placeName).put("place_id", place.getString("place_id"))
                    .put("city", dest.getString("name")).put("country", dest.getString("country"))
                    .put("country_name", dest.getString("country_name")).put("latitude", spot.getDouble("lat"))
                    .put("longitude", spot.getDouble("lng")).put("offer_ids", new JSONArray())
                    .put("created_at", now).put("updated_at", now);
            rows("locations").add(loc);
        }
        JSONObject video = new JSONObject().put("id", nextId("videos")).put("url", mediaBase + path)
                .put("image_url", seed.getString("default_thumbnail")).put("location_id", loc.getInt("id"))
                .put("user_id", user.getInt("id")).put("tag_ids", new JSONArray()).put("created_at", now).put("updated_at", now);
        rows("videos").add(video);
        return videoEnvelope(Collections.singletonList(video), currency(r.currency));
    }

    /** The offer as flat attributes, priced from its cheapest adult age band. */
    private JSONObject offerJson(JSONObject offer, JSONObject cur) throws JSONException {
        JSONObject out = copy(offer).put("files_by_image", new JSONObject().put("url", offer.getString("image_url")).put("type", "image/png"));
        JSONObject cheapest = null;
        for (JSONObject v : rows("variants")) {
            if (v.getInt("offer_id") != offer.getInt("id")) continue;
            for (JSONObject b : rows("age_bands")) {
                if (b.getInt("variant_id") == v.getInt("id") && b.getString("name").contains("Adult")
                        && (cheapest == null || b.getDouble("price_usd") < cheapest.getDouble("price_usd"))) cheapest = b;
            }
        }
        if (cheapest != null) {
            double price = convert(cheapest.getDouble("price_usd"), cur);
            double value = convert(cheapest.optDouble("value_price_usd", cheapest.getDouble("price_usd")), cur);
            out.put("price", money(price, cur)).put("value_price", money(value, cur)).put("savings", money(value - price, cur));
        }
        return out;
    }

    /** The offer with its variants, age bands and booking questions as a JSON:API compound document. */
    private JSONObject offer(int id, JSONObject cur) throws JSONException {
        JSONObject offer = byId("offers", id);
        if (offer == null) throw new Failure(404, "Offer not found");
        JSONObject attributes = offerJson(offer, cur);
        JSONArray locations = new JSONArray(), locationOffers = new JSONArray(), videos = new JSONArray();
        for (JSONObject loc : rows("locations")) {
            if (!ints(loc.getJSONArray("offer_ids")).contains(id)) continue;
            locations.put(clientLocation(loc));
            locationOffers.put(new JSONObject().put("id", loc.getInt("id") + "-" + id).put("location_id", loc.getInt("id")).put("offer_id", id));
            for (JSONObject v : rows("videos")) {
                if (v.getInt("location_id") != loc.getInt("id")) continue;
                videos.put(videoJson(v).put("files_by_video", new JSONObject().put("url", v.getString("url")).put("type", "video/mp4"))
                        .put("files_by_thumbnail", new JSONObject().put("url", v.getString("image_url")).put("type", "image/png")));
            }
        }
        attributes.put("locations_by_location_offers", locations).put("location_offers_by_offer_id", locationOffers).put("videos_by_offer_id", videos);
        JSONObject category = byId("tags", offer.optInt("category_id"));
        if (category != null) attributes.put("category_vidis_by_category_id", copy(category).put("parent_category_id", 0));
        JSONArray variantLinks = new JSONArray(), included = new JSONArray();
        Set<Integer> questionsIncluded = new LinkedHashSet<>();
        for (JSONObject v : rows("variants")) {
            if (v.getInt("offer_id") != id) continue;
            variantLinks.put(link("variants", v.getInt("id")));
            JSONArray bandLinks = new JSONArray(), questionLinks = new JSONArray();
            for (JSONObject b : rows("age_bands")) {
                if (b.getInt("variant_id") != v.getInt("id")) continue;
                bandLinks.put(link("age_bands", b.getInt("id")));
                included.put(resource("age_bands", bandJson(b, cur)));
            }
            for (int q : ints(v.getJSONArray("booking_question_ids"))) {
                questionLinks.put(link("booking_questions", q));
                if (questionsIncluded.add(q)) included.put(resource("booking_questions", copy(byId("booking_questions", q))));
            }
            included.put(resource("variants", copy(v)).put("relationships", new JSONObject()
                    .put("age_bands", new JSONObject().put("data", bandLinks))
                    .put("booking_questions", new JSONObject().put("data", questionLinks))));
        }
        JSONObject data = resource("offers", attributes)
                .put("relationships", new JSONObject().put("variants", new JSONObject().put("data", variantLinks)));
        return new JSONObject().put("data", data).put("included", included);
    }

    private JSONObject bandJson(JSONObject band, JSONObject cur) throws JSONException {
        JSONObject out = copy(band, "price_usd", "value_price_usd").put("price", money(convert(band.getDouble("price_usd"), cur), cur));
        return out.put("value_price", money(convert(band.optDouble("value_price_usd", band.getDouble("price_usd")), cur), cur));
    }

    /** A location as the client keeps it after its own transform: country name under "country". */
    private static JSONObject clientLocation(JSONObject loc) throws JSONException {
        return copy(loc).put("country_iso_alpha2", loc.optString("country")).put("country", loc.optString("country_name"));
    }

    // endregion
    // region orders, coupons, payments

    private JSONObject createOrder(JSONObject user, JSONObject in) throws JSONException {
        String now = now();
        JSONObject order = new JSONObject().put("id", nextId("orders")).put("user_id", user.getInt("id")).put("status", "pending")
                .put("payment_method", in.optString("payment_method", "adyen")).put("payment_status", "unpaid")
                .put("created_at", now).put("updated_at", now);
        if (!in.optString("big_member_id").isEmpty()) order.put("big_member_id", in.getString("big_member_id"));
        rows("orders").add(order);
        return order;
    }

    private JSONObject ownOrder(JSONObject user, int id) {
        JSONObject order = byId("orders", id);
        if (order == null || order.optInt("user_id") != user.optInt("id")) throw new Failure(404, "Order not found");
        return order;
    }

    /** Validates the variant, age bands, date and answers, then stores the item and prices it. */
    private JSONObject saveItem(Req r, int orderId, Integer itemId) throws JSONException {
        JSONObject order = ownOrder(me(r), orderId);
        JSONObject in = wrapped(r.body, "order_item");
        JSONObject item = new JSONObject();
        if (itemId != null) {
            item = byId("order_items", itemId);
            if (item == null || item.getInt("order_id") != orderId) throw new Failure(404, "Order item not found");
        }
        JSONObject variant = byId("variants", in.optInt("variant_id", item.optInt("variant_id")));
        if (variant == null) throw new Failure(422, "Variant not found");
        JSONArray bands = in.optJSONArray("age_bands") != null ? in.getJSONArray("age_bands") : item.optJSONArray("age_bands");
        int pax = 0;
        for (int i = 0; bands != null && i < bands.length(); i++) {
            JSONObject sel = bands.getJSONObject(i);
            JSONObject band = byId("age_bands", sel.optInt("age_band_id"));
            int count = sel.optInt("count");
            if (band == null || band.getInt("variant_id") != variant.getInt("id")) {
                throw new Failure(422, "Age band " + sel.optInt("age_band_id") + " is not part of " + variant.optString("title"));
            }
            if (count < 0 || (band.optInt("max_count") > 0 && count > band.optInt("max_count"))) {
                throw new Failure(422, band.getString("name") + ": " + count + " is out of range");
            }
            pax += count;
        }
        if (pax == 0) throw new Failure(422, "Choose at least one traveller");
        String date = in.has("date") ? in.optString("date") : item.optString("date");
        if (!date.isEmpty() && !available(variant, date)) throw new Failure(422, date + " is not available for " + variant.optString("title"));
        JSONArray answers = in.optJSONArray("booking_answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            int q = answers.getJSONObject(i).optInt("booking_question_id");
            if (!ints(variant.getJSONArray("booking_question_ids")).contains(q)) throw new Failure(422, "Booking question " + q + " does not belong to this option");
        }
        String now = now();
        if (itemId == null) {
            item.put("id", nextId("order_items")).put("order_id", orderId).put("created_at", now);
            rows("order_items").add(item);
        }
        item.put("variant_id", variant.getInt("id")).put("age_bands", bands).put("date", date).put("updated_at", now);
        for (String key : new String[]{"contact_detail", "pax_information", "pickup_location", "booking_answers"}) {
            if (in.has(key)) item.put(key, in.get(key));
        }
        order.put("updated_at", now);
        return single("order_items", itemJson(item, currency(r.currency)));
    }

    private JSONObject itemJson(JSONObject item, JSONObject cur) throws JSONException {
        return copy(item).put("price", money(itemTotal(item, cur), cur));
    }

    private double itemTotal(JSONObject item, JSONObject cur) throws JSONException {
        double total = 0;
        JSONArray bands = item.getJSONArray("age_bands");
        for (int i = 0; i < bands.length(); i++) {
            JSONObject band = byId("age_bands", bands.getJSONObject(i).getInt("age_band_id"));
            total += convert(band.getDouble("price_usd"), cur) * bands.getJSONObject(i).getInt("count");
        }
        return round(total, cur.getInt("exponent"));
    }

    /** {subtotal, discount, total} of the order in the currency. */
    private double[] totals(JSONObject order, JSONObject cur) throws JSONException {
        double subtotal = 0, discount = 0;
        for (JSONObject item : items(order)) subtotal += itemTotal(item, cur);
        JSONObject coupon = order.has("coupon_code") ? find(rows("coupons"), "code", order.getString("coupon_code")) : null;
        if (coupon != null && coupon.has("percent_off")) discount = round(subtotal * coupon.getDouble("percent_off") / 100, cur.getInt("exponent"));
        if (coupon != null && coupon.has("amount_off_usd")) discount = Math.min(subtotal, convert(coupon.getDouble("amount_off_usd"), cur));
        int exp = cur.getInt("exponent");
        return new double[]{round(subtotal, exp), discount, round(subtotal - discount, exp)};
    }

    private List<JSONObject> items(JSONObject order) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : rows("order_items")) if (item.getInt("order_id") == order.getInt("id")) out.add(item);
        return out;
    }

    private JSONObject orderJson(JSONObject order, JSONObject cur) throws JSONException {
        double[] t = totals(order, cur);
        JSONArray itemIds = new JSONArray();
        for (JSONObject item : items(order)) itemIds.put(item.getInt("id"));
        return copy(order).put("order_item_ids", itemIds).put("subtotal", money(t[0], cur))
                .put("discount", money(t[1], cur)).put("total", money(t[2], cur));
    }

    private JSONObject redeem(Req r) throws JSONException {
        JSONObject in = wrapped(r.body, "coupon");
        JSONObject order = ownOrder(me(r), intOf(in.optString("order_id")));
        String code = in.optString("coupon_code").trim();
        JSONObject coupon = null;
        for (JSONObject c : rows("coupons")) if (c.getString("code").equalsIgnoreCase(code)) coupon = c;
        if (coupon == null) throw new Failure(422, "Coupon code " + code + " is invalid");
        if (items(order).isEmpty()) throw new Failure(422, "Add a booking to the order before applying a coupon");
        order.put("coupon_code", coupon.getString("code")).put("coupon_redemption", ++seq);
        JSONObject cur = currency(r.currency);
        double[] t = totals(order, cur);
        JSONObject redemption = new JSONObject().put("id", order.getInt("id") + "-" + seq).put("order_id", order.getInt("id"))
                .put("coupon_code", coupon.getString("code")).put("status", 1).put("price_cents", money(t[0], cur))
                .put("discount_amount_cents", money(t[1], cur)).put("total_price_cents", money(t[2], cur));
        return single("coupons", redemption);
    }

    private JSONObject pay(Req r) throws JSONException {
        JSONObject in = wrapped(r.body, "payment");
        JSONObject order = ownOrder(me(r), in.optInt("order_id"));
        if (in.optString("token").isEmpty()) throw new Failure(422, "Payment token is missing");
        if (items(order).isEmpty()) throw new Failure(422, "The order has nothing to pay for");
        JSONObject amount = in.optJSONObject("amount");
        JSONObject cur = currency(r.currency);
        if (amount != null && amount.has("currency")) {
            cur = find(rows("currencies"), "code", amount.getString("currency").toUpperCase(Locale.US));
            if (cur == null) throw new Failure(422, "Currency " + amount.getString("currency") + " is not supported");
        }
        long due = Math.round(totals(order, cur)[2] * Math.pow(10, cur.getInt("exponent")));
        if (amount != null && amount.has("value") && Math.abs(amount.getLong("value") - due) > 1) {
            throw new Failure(422, "Amount does not match the order total of " + due);
        }
        JSONObject payment = new JSONObject().put("id", nextId("payments")).put("order_id", order.getInt("id"))
                .put("amount", new JSONObject().put("currency", cur.getString("code")).put("value", due))
                .put("channel", in.optString("channel")).put("return_url", in.optString("return_url"))
                .put("status", "pending").put("checkout_token", "cs_" + token()).put("created_at", now());
        rows("payments").add(payment);
        order.put("payment_status", "pending").put("updated_at", now());
        return single("payments", copy(payment));
    }

    // endregion
    // region data/* (JSON:API single resources)

    private JSONObject data(Req r, String table) throws JSONException {
        JSONObject cur = currency(r.currency);
        if (r.method.equals("POST") && table.equals("user_profiles")) {
            JSONObject user = me(r);
            applyProfile(user, r.body);
            return single("user_profiles", userJson(user, true));
        }
        if (r.method.equals("PUT") && table.equals("orders")) {
            JSONObject in = wrapped(r.body, "order");
            JSONObject order = ownOrder(me(r), in.optInt("id"));
            for (String key : new String[]{"payment_method", "big_member_id"}) if (!in.optString(key).isEmpty()) order.put(key, in.getString(key));
            return single("orders", orderJson(order, cur));
        }
        if (!r.method.equals("GET")) throw new Failure(404, "Not found");
        List<JSONObject> all = new ArrayList<>();
        switch (table) {
            case "locations":
                for (JSONObject l : rows("locations")) all.add(clientLocation(l));
                break;
            case "location_offers":
                for (JSONObject l : rows("locations")) {
                    for (int o : ints(l.getJSONArray("offer_ids"))) {
                        all.add(new JSONObject().put("id", l.getInt("id") + "-" + o).put("location_id", l.getInt("id")).put("offer_id", o));
                    }
                }
                break;
            case "variant_booking_questions":
                for (JSONObject v : rows("variants")) {
                    for (int q : ints(v.getJSONArray("booking_question_ids"))) {
                        all.add(new JSONObject().put("id", v.getInt("id") + "-" + q).put("variant_id", v.getInt("id")).put("booking_question_id", q));
                    }
                }
                break;
            case "video_categories":
                for (JSONObject v : rows("videos")) {
                    for (int t : ints(v.getJSONArray("tag_ids"))) all.add(new JSONObject().put("video_id", v.getInt("id")).put("category_vidi_id", t));
                }
                break;
            case "age_bands":
                for (JSONObject b : rows("age_bands")) all.add(bandJson(b, cur));
                break;
            case "offers":
                for (JSONObject o : rows("offers")) all.add(offerJson(o, cur));
                break;
            case "videos":
                for (JSONObject v : rows("videos")) all.add(videoJson(v));
                break;
            case "variants":
            case "booking_questions":
            case "tags":
                for (JSONObject row : rows(table)) all.add(copy(row));
                break;
            case "orders":
            case "order_items":
                JSONObject user = me(r);
                for (JSONObject o : rows("orders")) {
                    if (o.getInt("user_id") != user.getInt("id")) continue;
                    if (table.equals("orders")) all.add(orderJson(o, cur));
                    else for (JSONObject item : items(o)) all.add(itemJson(item, cur));
                }
                break;
            default:
                throw new Failure(404, "Not found");
        }
        List<JSONObject> found = filter(all, r);
        if (found.isEmpty()) throw new Failure(404, "No " + table + " found");
        return single(table, found.get(0));
    }

    // endregion
    // region helpers

    private List<JSONObject> rows(String table) {
        return db.get(table);
    }

    private JSONObject byId(String table, int id) {
        for (JSONObject row : rows(table)) if (row.optInt("id") == id) return row;
        return null;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) if (value.equals(row.optString(key))) return row;
        return null;
    }

    private int nextId(String table) {
        int max = 0;
        for (JSONObject row : rows(table)) max = Math.max(max, row.optInt("id"));
        return max + 1;
    }

    /** The currency of X-Currency-Code when it is known, else USD. */
    private JSONObject currency(String code) {
        JSONObject cur = code == null ? null : find(rows("currencies"), "code", code.trim().toUpperCase(Locale.US));
        return cur != null ? cur : find(rows("currencies"), "code", "USD");
    }

    private static double convert(double usd, JSONObject cur) throws JSONException {
        return round(usd * cur.getLong("value_for_one_usd"), cur.getInt("exponent"));
    }

    private static double round(double value, int exponent) {
        double scale = Math.pow(10, exponent);
        return Math.round(value * scale) / scale;
    }

    private static JSONObject money(double amount, JSONObject cur) throws JSONException {
        return new JSONObject().put("in_unit", amount).put("currency_id", cur.getString("code").toLowerCase(Locale.US))
                .put("currency_symbol", cur.getString("symbol")).put("currency_exponent", cur.getInt("exponent"));
    }

    private static JSONObject single(String type, JSONObject attributes) throws JSONException {
        return new JSONObject().put("data", resource(type, attributes));
    }

    private static JSONObject resource(String type, JSONObject attributes) throws JSONException {
        return new JSONObject().put("id", attributes.optString("id")).put("type", type).put("attributes", attributes);
    }

    private static JSONObject link(String type, int id) throws JSONException {
        return new JSONObject().put("type", type).put("id", String.valueOf(id));
    }

    /** The equality filters "(field='value')", which reach the wire as key "(field" and value "'value')". */
    private static Map<String, String> equalities(Req r) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
            if (!e.getKey().startsWith("(")) continue;
            out.put(e.getKey().substring(1).trim(), e.getValue().get(0).replaceAll("^'|'?\\)?$", ""));
        }
        return out;
    }

    private static boolean matches(JSONObject row, Req r, String... skip) {
        for (Map.Entry<String, String> f : equalities(r).entrySet()) {
            boolean skipped = false;
            for (String s : skip) skipped |= s.equals(f.getKey());
            if (!skipped && !f.getValue().equals(String.valueOf(row.opt(f.getKey())))) return false;
        }
        return true;
    }

    private static List<JSONObject> filter(List<JSONObject> rows, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) if (matches(row, r)) out.add(row);
        return out;
    }

    /** ids[] repeated and/or comma lists. */
    private static Set<Integer> ids(Req r) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String key : new String[]{"ids[]", "ids"}) {
            for (String v : r.query.getOrDefault(key, Collections.<String>emptyList())) {
                for (String id : v.split(",")) if (!id.trim().isEmpty()) out.add(intOf(id));
            }
        }
        return out;
    }

    private static int intParam(Req r, String key, int fallback) {
        return r.param(key) == null ? fallback : intOf(r.param(key));
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Failure(404, "Not found: " + s);
        }
    }

    private static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getInt(i));
        return out;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONArray copies(List<JSONObject> rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) out.put(copy(row));
        return out;
    }

    private static JSONObject copy(JSONObject o, String... drop) throws JSONException {
        JSONObject out = new JSONObject(o.toString());
        for (String key : drop) out.remove(key);
        return out;
    }

    private static JSONObject wrapped(JSONObject body, String key) {
        return body.optJSONObject(key) != null ? body.optJSONObject(key) : body;
    }

    private static Comparator<JSONObject> byCreated() {
        return Comparator.<JSONObject, String>comparing(v -> v.optString("created_at")).thenComparingInt(v -> v.optInt("id"));
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
    }

    /** {"YYYY-MM":["DD",…]} for the days [from, to, step] counted from today. */
    private static JSONObject availableDates(JSONArray days, LocalDate today) throws JSONException {
        JSONObject out = new JSONObject();
        for (int d = days.getInt(0); d <= days.getInt(1); d += days.optInt(2, 1)) {
            LocalDate date = today.plusDays(d);
            String month = String.format(Locale.US, "%04d-%02d", date.getYear(), date.getMonthValue());
            if (!out.has(month)) out.put(month, new JSONArray());
            out.getJSONArray(month).put(String.format(Locale.US, "%02d", date.getDayOfMonth()));
        }
        return out;
    }

    private static boolean available(JSONObject variant, String date) throws JSONException {
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return false;
        JSONArray days = variant.getJSONObject("available_dates").optJSONArray(date.substring(0, 7));
        for (int i = 0; days != null && i < days.length(); i++) if (days.getString(i).equals(date.substring(8))) return true;
        return false;
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" (UTC) to "yyyy-MM-dd'T'HH:mm:ss.SSS+0000". */
    private static String isoDateTime(String dateTime) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format("yyyy-MM-dd'T'HH:mm:ss.SSSZ", in.parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static String mimeType(String path) {
        String p = path.toLowerCase(Locale.US);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = Api.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("missing resource " + name);
        try {
            return BackendServer.readAll(in);
        } finally {
            in.close();
        }
    }

    // endregion
}
