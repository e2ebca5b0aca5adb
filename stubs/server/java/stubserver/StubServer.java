// Stand-in for the app's backend, which can't be had: a small working replacement that answers
// the paths the app writes from an in-memory store loaded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server answers every host the app calls: requests are routed by path only. The first path
 * segment is the per-host prefix (/auth, /clsauth, /api, /storeapi, /mobileapi, /clsapi) and is
 * dropped before routing. Every answer is computed from the store and the request.
 */
public final class StubServer {
    static final String HOST = "127.0.0.1";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Set<String> PREFIXES = Set.of("auth", "clsauth", "api", "storeapi", "mobileapi", "clsapi");
    private static final Pattern BEARER = Pattern.compile("(?i)^\\s*bearer\\s+(\\S+)\\s*$");
    /** Voucher list status parameter (Voucher.VOUCHER_GETBYSTATUS_*): index = status number. */
    private static final List<String> VOUCHER_STATUS = List.of("NEW", "USED", "TRANSFERED", "EXPIRED", "CANCELED");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject db;
    private final Map<String, String> tokens = new HashMap<>(); // access_token -> member email
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer(HttpServer http, ExecutorService pool, JsonObject db) {
        this.http = http;
        this.pool = pool;
        this.db = db;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool, loadSeed());
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory store, for tests that change the data behind the app (synchronize on it). */
    public JsonObject store() {
        return db;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server listening on " + server.url());
    }

    private static JsonObject loadSeed() throws IOException {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /* ======================================================================================
     *  HTTP plumbing
     * ====================================================================================== */

    /** An error answer: always a JSON object body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path segments after the prefix, query + form parameters, body. */
    static final class Req {
        final String method;
        final String path;
        final List<String> seg;
        final Map<String, String> params = new HashMap<>();
        final String body;
        final String authorization;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            List<String> s = new ArrayList<>();
            for (String part : path.split("/")) if (!part.isEmpty()) s.add(part);
            if (!s.isEmpty() && PREFIXES.contains(s.get(0))) s.remove(0);
            seg = s;
            parseForm(ex.getRequestURI().getRawQuery(), params);
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            authorization = ex.getRequestHeaders().getFirst("Authorization");
        }

        String route() {
            return method + " " + String.join("/", seg);
        }

        String param(String name) {
            return params.get(name);
        }

        String required(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new ApiError(400, "Missing parameter: " + name);
            return v;
        }

        int intParam(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        JsonObject jsonBody() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                boolean gif = lower.endsWith(".gif");
                send(ex, 200, gif ? "image/gif" : "image/png", Images.solid(path, gif));
                return;
            }
            Req req = new Req(ex);
            JsonElement out;
            synchronized (db) {
                out = route(req);
            }
            sendJson(ex, 200, out);
        } catch (ApiError e) {
            sendJson(ex, e.code, error(e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, error("Internal error: " + e));
        } finally {
            ex.close();
        }
    }

    /** The app reads the HTTP status as the code, and exceptionMessage. */
    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("exceptionMessage", message);
        return o;
    }

    // The images that the data names (at https://img.example/) are this server's own.
    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        String json = gson.toJson(body).replace("https://img.example/", url() + "/");
        send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /* ======================================================================================
     *  Routing (path after the host prefix)
     * ====================================================================================== */

    private JsonElement route(Req r) {
        List<String> s = r.seg;
        switch (r.route()) {
            case "POST oauth/token": return token(r);
            case "GET members/byemail": auth(r); return out(memberByEmail(r.required("email")));
            case "POST members/create": return createMember(r);
            case "POST members/updatetoken": return updateToken(r);
            case "POST members/activate": return activateMember(r);
            case "POST members/forgot": return forgotPassword(r);
            case "GET mastermembercard": auth(r); return out(db.getAsJsonArray("masterMemberCards"));
            case "POST members/card/add": return addCard(r);
            case "POST members/card/activate": return activateCard(r);
            case "GET members/conversion/bymerchant": return conversion(r);
            case "GET transaction/lastauthreq": return lastAuthRequest(r);
            case "GET advert/getallorderbysequence": auth(r); return bySequence(r, "adverts");
            case "GET videoadvert/getallorderbysequence": auth(r); return bySequence(r, "videoAdverts");
            case "GET transaction/listbymemberandcardtype": return transactions(r);
            case "GET news/bymember": return news(r);
            case "GET partner/master/categoryorderbysequence": auth(r); return bySequence(r, "partnerCategories");
            case "GET partner/search": return partnerSearch(r);
            case "GET partner/bycategory": return partnerByCategory(r);
            case "GET promo/byemail": return promoByEmail(r);
            case "GET promo/bycardtype": return promoByCardType(r);
            case "POST voucher/transfer": return transferVoucher(r);
            case "GET voucher/summary": return voucherSummary(r);
            case "GET voucher/v2/getbyemail": return voucherPage(r);
            case "GET country": return out(db.getAsJsonArray("countries"));
            case "GET state/bycountry": return states(r);
            case "GET city/bystatecountry": return cities(r);
            default: break;
        }
        if (r.method.equals("GET") && s.size() == 2 && s.get(0).equals("partner")) return partnerById(r, s.get(1));
        if (r.method.equals("PUT") && s.size() == 3 && s.get(0).equals("transaction") && s.get(1).equals("authreq")) {
            return updateAuthRequest(r, s.get(2));
        }
        throw new ApiError(404, "No endpoint " + r.method + " " + r.path);
    }

    /* ======================================================================================
     *  Auth and members
     * ====================================================================================== */

    private JsonElement token(Req r) {
        JsonObject m = memberOrNull(r.required("username"));
        if (m == null || !str(m, "_password").equals(r.param("password"))) throw new ApiError(400, "Bad credentials");
        String access = newToken();
        tokens.put(access, str(m, "email"));
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        return t;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The member the bearer token was issued to; 401 for a missing or unknown token. */
    private JsonObject auth(Req r) {
        Matcher m = BEARER.matcher(r.authorization == null ? "" : r.authorization);
        String email = m.matches() ? tokens.get(m.group(1)) : null;
        JsonObject member = email == null ? null : memberOrNull(email);
        if (member == null) throw new ApiError(401, "Invalid access token");
        return member;
    }

    private JsonObject memberOrNull(String email) {
        return find("members", o -> str(o, "email").equalsIgnoreCase(email));
    }

    private JsonObject memberByEmail(String email) {
        JsonObject m = memberOrNull(email);
        if (m == null) throw new ApiError(404, "Member not found: " + email);
        return m;
    }

    private JsonElement createMember(Req r) {
        JsonObject in = r.jsonBody();
        String email = str(in, "email");
        if (memberOrNull(email) != null) throw new ApiError(409, "E-mail " + email + " is already registered");
        JsonObject m = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (e.getValue().isJsonNull() || Set.of("id", "status", "listCard", "password").contains(e.getKey())) continue;
            m.add(e.getKey(), e.getValue());
        }
        m.addProperty("id", nextId("members", "id", 100));
        m.addProperty("status", "NEW");
        m.add("listCard", new JsonArray());
        m.addProperty("_password", str(in, "password"));
        db.getAsJsonArray("members").add(m);
        return out(m);
    }

    private JsonElement updateToken(Req r) {
        auth(r);
        JsonObject m = memberByEmail(r.required("email"));
        m.addProperty("_fcmToken", r.param("token"));
        return out(m);
    }

    private JsonElement activateMember(Req r) {
        JsonObject m = memberByEmail(r.required("email"));
        if (!"NEW".equals(str(m, "status"))) throw new ApiError(400, "Member is already active");
        m.addProperty("status", "CONFIRMED");
        return out(m);
    }

    private JsonElement forgotPassword(Req r) {
        JsonObject m = memberByEmail(r.required("email"));
        if ("NEW".equals(str(m, "status"))) throw new ApiError(400, "Member is pending activation");
        return out(m);
    }

    /* ======================================================================================
     *  Member cards
     * ====================================================================================== */

    private JsonArray cardsOf(JsonObject member) {
        return member.getAsJsonArray("listCard");
    }

    private JsonObject activeCardOfType(JsonObject member, long typeId) {
        for (JsonElement c : cardsOf(member)) {
            JsonObject card = c.getAsJsonObject();
            if ("ACTIVE".equals(str(card, "status")) && num(card, "cardType") == typeId) return card;
        }
        return null;
    }

    private JsonElement addCard(Req r) {
        JsonObject member = auth(r);
        String name = r.required("cardname");
        JsonObject type = find("masterMemberCards", o -> str(o, "cardName").equalsIgnoreCase(name));
        if (type == null) throw new ApiError(404, "Unknown card type: " + name);
        long typeId = num(type, "id");
        if (activeCardOfType(member, typeId) != null) throw new ApiError(409, "You already have a " + str(type, "cardName") + " card");
        String cardNo;
        do {
            cardNo = String.format("600%d%012d", typeId, Math.floorMod(random.nextLong(), 1_000_000_000_000L));
        } while (cardByNo(cardNo) != null);
        JsonObject card = new JsonObject();
        card.addProperty("id", nextCardId());
        card.addProperty("cardNo", cardNo);
        card.addProperty("status", "ACTIVE");
        card.addProperty("cardType", typeId);
        card.addProperty("point", 0);
        JsonObject grade = new JsonObject();
        grade.addProperty("grade", "MEMBER");
        card.add("grade", grade);
        card.addProperty("expiredPoint", 0);
        card.addProperty("expired", LocalDate.now().plusYears(5).atStartOfDay().format(DATE));
        cardsOf(member).add(card);
        return out(member);
    }

    private JsonElement activateCard(Req r) {
        JsonObject member = auth(r);
        String cardNo = r.required("cardno").trim();
        JsonArray free = db.getAsJsonArray("unassignedCards");
        JsonObject card = null;
        for (JsonElement e : free) if (str(e.getAsJsonObject(), "cardNo").equals(cardNo)) card = e.getAsJsonObject();
        if (card == null) {
            throw new ApiError(409, cardByNo(cardNo) != null ? "Card " + cardNo + " is already in use" : "Card " + cardNo + " is not valid");
        }
        if (activeCardOfType(member, num(card, "cardType")) != null) throw new ApiError(409, "You already have an active card of this type");
        free.remove(card);
        card.addProperty("status", "ACTIVE");
        cardsOf(member).add(card);
        return out(member);
    }

    /** A card by number, assigned (in a member's listCard) or not. */
    private JsonObject cardByNo(String cardNo) {
        for (JsonElement m : db.getAsJsonArray("members")) {
            for (JsonElement c : cardsOf(m.getAsJsonObject())) if (str(c.getAsJsonObject(), "cardNo").equals(cardNo)) return c.getAsJsonObject();
        }
        for (JsonElement c : db.getAsJsonArray("unassignedCards")) if (str(c.getAsJsonObject(), "cardNo").equals(cardNo)) return c.getAsJsonObject();
        return null;
    }

    private long nextCardId() {
        long max = 0;
        for (JsonElement m : db.getAsJsonArray("members")) for (JsonElement c : cardsOf(m.getAsJsonObject())) max = Math.max(max, num(c.getAsJsonObject(), "id"));
        for (JsonElement c : db.getAsJsonArray("unassignedCards")) max = Math.max(max, num(c.getAsJsonObject(), "id"));
        return max + 1;
    }

    private boolean ownsCard(JsonObject member, String cardNo) {
        for (JsonElement c : cardsOf(member)) if (str(c.getAsJsonObject(), "cardNo").equals(cardNo)) return true;
        return false;
    }

    private JsonElement conversion(Req r) {
        JsonObject member = auth(r);
        for (JsonElement c : cardsOf(member)) {
            JsonObject card = c.getAsJsonObject();
            if (!"ACTIVE".equals(str(card, "status"))) continue;
            JsonObject conv = find("conversions", o -> num(o, "_cardType") == num(card, "cardType"));
            if (conv != null) return out(conv);
        }
        throw new ApiError(404, "No conversion for this member");
    }

    /* ======================================================================================
     *  Authorization requests
     * ====================================================================================== */

    private JsonElement lastAuthRequest(Req r) {
        JsonObject member = auth(r);
        String cardNo = r.required("cardno");
        if (!ownsCard(member, cardNo)) throw new ApiError(404, "Card " + cardNo + " not found for this member");
        // Only a request still waiting for the member's answer (status 0) can be approved.
        List<JsonObject> list = filter("authorizationRequests", o -> str(o, "_cardNo").equals(cardNo) && num(o, "status") == 0);
        newestFirst(list, "requestDate");
        if (list.isEmpty()) throw new ApiError(404, "No waiting authorization request for card " + cardNo);
        return out(list.get(0));
    }

    private JsonElement updateAuthRequest(Req r, String id) {
        JsonObject member = auth(r);
        JsonObject req = find("authorizationRequests", o -> str(o, "id").equals(id));
        if (req == null || !ownsCard(member, str(req, "_cardNo"))) throw new ApiError(404, "Authorization request " + id + " not found");
        int status = r.intParam("status", -1); // 1 approves, 2 refuses
        if (num(req, "status") != 0) throw new ApiError(409, "Authorization request " + id + " was already answered");
        if (status == 1) {
            // Approving lets the merchant use the points: they leave the card.
            JsonObject card = cardByNo(str(req, "_cardNo"));
            if (num(card, "point") < num(req, "point")) throw new ApiError(409, "Not enough points on card " + str(req, "_cardNo"));
            card.addProperty("point", num(card, "point") - num(req, "point"));
        }
        req.addProperty("status", status);
        JsonObject answer = new JsonObject();
        answer.add("id", req.get("id"));
        answer.addProperty("status", status);
        return answer;
    }

    /* ======================================================================================
     *  Lists: adverts, categories, transactions, news, partners, deals
     * ====================================================================================== */

    private JsonElement bySequence(Req r, String table) {
        List<JsonObject> list = filter(table, o -> true);
        list.sort(Comparator.comparingLong(o -> num(o, "sequence")));
        return page(r, list);
    }

    private JsonElement transactions(Req r) {
        JsonObject member = auth(r);
        long typeId = r.intParam("type_id", -1);
        List<JsonObject> list = filter("transactions", t -> ownsCard(member, str(t, "memberCard"))
                && num(cardByNo(str(t, "memberCard")), "cardType") == typeId);
        newestFirst(list, "docDate");
        return page(r, list);
    }

    private JsonElement news(Req r) {
        auth(r);
        JsonObject member = memberByEmail(r.required("email"));
        List<JsonObject> list = filter("news", n -> !n.has("_email") || str(n, "_email").equalsIgnoreCase(str(member, "email")));
        newestFirst(list, "startDate");
        return page(r, list);
    }

    private boolean current(JsonObject o) {
        String now = LocalDateTime.now().format(DATE);
        return str(o, "startDate").compareTo(now) <= 0 && str(o, "endDate").compareTo(now) >= 0;
    }

    private JsonElement partnerSearch(Req r) {
        auth(r);
        String query = r.required("query").toLowerCase(Locale.ROOT);
        return partnerPage(r, p -> {
            JsonObject partner = find("masterPartners", o -> num(o, "id") == num(p, "masterPartner"));
            JsonObject category = find("partnerCategories", o -> num(o, "id") == num(p, "masterPartnerCategory"));
            String text = String.join(" ", str(p, "title"), str(p, "description"), str(partner, "name"),
                    str(partner, "searchName"), str(category, "name")).toLowerCase(Locale.ROOT);
            return text.contains(query);
        });
    }

    private JsonElement partnerByCategory(Req r) {
        auth(r);
        long id = r.intParam("id", -1);
        return partnerPage(r, p -> num(p, "masterPartnerCategory") == id);
    }

    private JsonElement partnerPage(Req r, Predicate<JsonObject> match) {
        List<JsonObject> list = filter("partnerPromos", p -> current(p) && match.test(p));
        newestFirst(list, "startDate");
        JsonElement page = page(r, list);
        // Nothing (more) to show is a 404, which the app reads as an empty result.
        if (page.getAsJsonArray().isEmpty()) throw new ApiError(404, "No partner promo found");
        return page;
    }

    private JsonElement partnerById(Req r, String id) {
        auth(r);
        JsonObject p = find("partnerPromos", o -> str(o, "id").equals(id));
        if (p == null) throw new ApiError(404, "Partner promo " + id + " not found");
        return out(p);
    }

    private JsonElement promoByEmail(Req r) {
        JsonObject member = memberByEmail(r.required("email"));
        List<JsonObject> list = filter("deals", d -> current(d) && activeCardOfType(member, num(d, "cardType")) != null);
        newestFirst(list, "startDate");
        if (list.isEmpty()) throw new ApiError(404, "No promo for " + str(member, "email"));
        return out(list.get(0));
    }

    private JsonElement promoByCardType(Req r) {
        auth(r);
        long typeId = r.intParam("cardtype_id", -1);
        List<JsonObject> list = filter("deals", d -> current(d) && num(d, "cardType") == typeId);
        newestFirst(list, "startDate");
        return page(r, list);
    }

    /* ======================================================================================
     *  Vouchers
     * ====================================================================================== */

    /** The stored status, except that a NEW voucher past its activeUntil day counts as EXPIRED. */
    private String voucherStatus(JsonObject v) {
        String status = str(v, "status");
        String until = str(v, "activeUntil");
        if ("NEW".equals(status) && until.substring(0, 10).compareTo(LocalDate.now().toString()) < 0) return "EXPIRED";
        return status;
    }

    private List<JsonObject> vouchersOf(JsonObject member, String status) {
        List<JsonObject> list = filter("vouchers", v -> str(v, "member").equalsIgnoreCase(str(member, "email"))
                && (status == null || status.equals(voucherStatus(v))));
        list.sort(Comparator.comparingLong(v -> num(v, "id")));
        return list;
    }

    private JsonElement voucherOut(JsonObject v) {
        JsonObject o = out(v).getAsJsonObject();
        o.addProperty("status", voucherStatus(v));
        return o;
    }

    private JsonElement voucherSummary(Req r) {
        auth(r);
        List<JsonObject> valid = vouchersOf(memberByEmail(r.required("email")), "NEW");
        double amount = 0;
        for (JsonObject v : valid) amount += v.get("amount").getAsDouble() * num(v, "qty");
        JsonObject s = new JsonObject();
        s.addProperty("quantity", valid.size());
        s.addProperty("amount", amount);
        return s;
    }

    private JsonElement voucherPage(Req r) {
        auth(r);
        JsonObject member = memberByEmail(r.required("email"));
        int code = r.intParam("status", -1);
        List<JsonObject> all = vouchersOf(member, code == -1 ? null : VOUCHER_STATUS.get(code));
        int page = r.intParam("page", 0);
        int size = r.intParam("size", 20);
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) content.add(voucherOut(all.get(i)));
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("last", (page + 1) * size >= all.size());
        return o;
    }

    private JsonElement transferVoucher(Req r) {
        JsonObject sender = auth(r);
        String emailTo = r.required("emailto").trim();
        JsonObject in = r.jsonBody();
        JsonObject v = find("vouchers", o -> num(o, "id") == num(in, "id"));
        if (v == null || !str(v, "member").equalsIgnoreCase(str(sender, "email"))) throw new ApiError(404, "Voucher not found");
        JsonObject to = memberOrNull(emailTo);
        if (to == null) throw new ApiError(404, "No member with e-mail " + emailTo);
        String status = voucherStatus(v);
        if (!"NEW".equals(status)) throw new ApiError(409, "Voucher " + str(v, "code") + " is " + status.toLowerCase(Locale.ROOT));
        v.addProperty("member", str(to, "email"));
        JsonObject sameType = null;
        JsonObject card = cardByNo(str(v, "memberCard"));
        if (card != null) sameType = activeCardOfType(to, num(card, "cardType"));
        v.add("memberCard", sameType == null ? JsonNull.INSTANCE : sameType.get("cardNo"));
        return voucherOut(v);
    }

    /* ======================================================================================
     *  Regions (Wilayah): the app names a country and a state by name
     * ====================================================================================== */

    private static boolean matches(JsonObject o, String name) {
        return name.equalsIgnoreCase(str(o, "name"));
    }

    private JsonElement states(Req r) {
        String country = r.required("country");
        List<JsonObject> list = filter("states", s -> matches(find("countries", c -> num(c, "id") == num(s, "_country")), country));
        return out(toArray(list));
    }

    private JsonElement cities(Req r) {
        String country = r.required("country");
        String state = r.required("state");
        List<JsonObject> list = filter("cities", c -> {
            JsonObject st = find("states", s -> num(s, "id") == num(c, "_state"));
            return matches(st, state) && matches(find("countries", k -> num(k, "id") == num(st, "_country")), country);
        });
        return out(toArray(list));
    }

    /* ======================================================================================
     *  Store helpers
     * ====================================================================================== */

    private JsonObject find(String table, Predicate<JsonObject> p) {
        for (JsonElement e : db.getAsJsonArray(table)) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) if (p.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        return list;
    }

    private long nextId(String table, String key, long floor) {
        long max = floor;
        for (JsonElement e : db.getAsJsonArray(table)) max = Math.max(max, num(e.getAsJsonObject(), key));
        return max + 1;
    }

    /** Sorts by a date key ("yyyy-MM-dd'T'HH:mm:ss" strings), newest first. */
    private static void newestFirst(List<JsonObject> list, String key) {
        list.sort(Comparator.comparing((JsonObject o) -> str(o, key)).reversed());
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** Zero-based page of the list as a bare array; size missing or 0 means everything. */
    private JsonElement page(Req r, List<JsonObject> list) {
        int page = r.intParam("page", 0);
        int size = r.intParam("size", 0);
        if (size <= 0) return out(toArray(list));
        JsonArray a = new JsonArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) a.add(out(list.get(i)));
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * A copy of a stored value as the app reads it. Keys starting with "_" are server-side only and
     * left out; references stored as ids are replaced by the objects they name: cardType (id),
     * memberCard (card number), merchant (id), client/store/store_buy/store_use (id), member (e-mail),
     * masterPartner (id), masterPartnerCategory (id).
     */
    private JsonElement out(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            String k = en.getKey();
            JsonElement v = en.getValue();
            if (k.startsWith("_")) continue;
            if (v.isJsonPrimitive()) {
                JsonObject ref = reference(k, v.getAsString());
                if (ref != null) {
                    o.add(k, out(ref));
                    continue;
                }
            }
            o.add(k, out(v));
        }
        return o;
    }

    private static final Map<String, String> REF_TABLES = Map.of("cardType", "masterMemberCards", "merchant", "merchants",
            "client", "clients", "store", "clients", "store_buy", "clients", "store_use", "clients",
            "masterPartner", "masterPartners", "masterPartnerCategory", "partnerCategories");

    private JsonObject reference(String key, String value) {
        if (key.equals("memberCard")) return cardByNo(value);
        if (key.equals("member")) return memberOrNull(value);
        String table = REF_TABLES.get(key);
        return table == null ? null : find(table, o -> str(o, "id").equals(value));
    }
}
