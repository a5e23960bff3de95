/*
 * Stand-in for the SideQuest game server that NetworkInstance calls at https://api.example/:
 * answers every endpoint of SideQuestApi on 127.0.0.1 from in-memory state seeded by
 * /stubserver/seed.json (quests, tokens, prizes, questions, users). State lives per instance.
 * Auth: "Authorization: Token <user_token>". Errors: {"message": "...", "success": false}.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;

public final class GameServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final int RAFFLE = 2, EVENT = 6, RECHARGE = 11, TRIVIA = 12;
    private static final Set<Integer> CONTRIBUTION_TYPES = Set.of(8, 9, 10);

    static final class Seed { double nearRadiusKm = 50; List<User> users; List<Quest> quests; }
    static final class Quest {
        String id, name, subtitle, instructions; int type, baseContributions; double latitude, longitude;
        long radius; double startOffsetDays, endOffsetDays; Integer rechargeTimeHours;
        List<Token> tokens = new ArrayList<>(); List<Prize> rewards = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        transient long start, end;
    }
    static final class Token {
        int id; String title, message, hint; float radius; double latitude, longitude;
        JsonObject beacon; boolean active = true; Double endOffsetDays;
        transient Quest quest; transient Long end; transient Set<String> present = new HashSet<>();
    }
    static final class Prize {
        String id, name, details, vendor; int type, amount; double expirationOffsetDays;
        Double drawOffsetDays; Integer odds, contributionTarget;
        transient Quest quest; transient long expires; transient Long draw; transient int winners;
    }
    static final class Question { int id, correct; String text; List<Answer> answers; }
    static final class Answer { int id; String text; }
    static final class User {
        String id, email, password, token, uid;
        Set<String> devices = new LinkedHashSet<>(), joined = new LinkedHashSet<>(), won = new LinkedHashSet<>();
        Set<Integer> found = new HashSet<>();
        Map<Integer, Integer> answers = new HashMap<>(), collections = new HashMap<>();
        Map<String, Long> rechargeUntil = new HashMap<>();
        Map<String, String> codes = new HashMap<>();
    }

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private record Call(User user, JsonObject body, Map<String, String> query, Matcher path) {}
    private record Route(String method, Pattern pattern, boolean auth, Function<Call, JsonObject> handler) {}

    private final HttpServer http;
    private final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    private GameServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Objects.requireNonNull(GameServer.class.getResourceAsStream("/stubserver/seed.json")),
                StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        for (Quest q : seed.quests) {
            q.start = at(q.startOffsetDays);
            q.end = at(q.endOffsetDays);
            for (Token t : q.tokens) {
                t.quest = q;
                t.end = at(t.endOffsetDays);
            }
            for (Prize p : q.rewards) {
                p.quest = q;
                p.expires = at(p.expirationOffsetDays);
                p.draw = at(p.drawOffsetDays);
            }
        }
        route("POST api/users/login/", this::login);
        route("POST api/users/register/email/", this::registerEmail);
        route("POST api/users/register/firebase/", this::registerFirebase);
        route("POST api/users/reset_password/", this::resetPassword);
        route("POST api/users/notification_register/", c -> device(c, true));
        route("POST api/users/notification_unregister/", c -> device(c, false));
        route("POST api/v2/quests/near/", this::near);
        route("POST api/v2/quests/join/", c -> join(c, true));
        route("POST api/v2/quests/leave/", c -> join(c, false));
        route("POST api/v2/tokens/find/", this::find);
        route("POST api/v2/tokens/exit/", this::exit);
        route("GET api/v2/quests/prizes/progress/", this::progress);
        route("POST api/v2/quests/prizes/redeem/", this::redeem);
        route("GET api/v2/quests/prizes/won/", this::won);
        route("GET api/v2/quests/([^/]+)/questions/", this::questions);
        route("POST api/v2/quests/([^/]+)/questions/(\\d+)/answer/", this::answer);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    /** Every endpoint except login, sign-up and reset_password needs a known user token. */
    private void route(String route, Function<Call, JsonObject> handler) {
        String[] mp = route.split(" ");
        routes.add(new Route(mp[0], Pattern.compile(mp[1]), !mp[1].matches("api/users/(login|register|reset).*"), handler));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Matcher image = Pattern.compile("codes/(\\w+)\\.png").matcher(path);
        int code = 200;
        byte[] out;
        try {
            out = image.matches() ? qrImage(image.group(1)) : bytes(dispatch(ex, path));
        } catch (Fail f) {
            code = f.code;
            out = bytes(obj("message", f.getMessage(), "success", false));
        } catch (RuntimeException e) {
            code = 500;
            out = bytes(obj("message", "Server error: " + e, "success", false));
        }
        ex.getResponseHeaders().set("Content-Type",
                image.matches() && code == 200 ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream body = ex.getResponseBody()) { body.write(out); }
    }

    private JsonObject dispatch(HttpExchange ex, String path) throws IOException {
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!r.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
            User user = null;
            if (r.auth) {
                String header = ex.getRequestHeaders().getFirst("Authorization");
                String token = header != null && header.startsWith("Token ") ? header.substring(6).trim() : "";
                user = seed.users.stream().filter(u -> token.equals(u.token)).findFirst()
                        .orElseThrow(() -> new Fail(401, "Invalid token."));
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body;
            try {
                body = text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
            } catch (RuntimeException e) {
                throw new Fail(400, "Malformed request body.");
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return r.handler.apply(new Call(user, body, query, m));
        }
        throw new Fail(404, "Not found: " + ex.getRequestMethod() + " /" + path);
    }

    // ---- users

    private JsonObject login(Call c) {
        User u = userByEmail(str(c.body, "email"));
        if (u == null || u.password == null || !u.password.equals(str(c.body, "password")))
            throw new Fail(400, "Unable to log in with provided credentials.");
        return userReply(u, "Logged in.");
    }

    private JsonObject registerEmail(Call c) {
        String email = str(c.body, "email"), password = str(c.body, "password");
        if (email == null || email.isBlank() || password == null || password.isEmpty())
            throw new Fail(400, "Email and password are required.");
        if (userByEmail(email) != null) throw new Fail(400, "A user with this email already exists.");
        User u = newUser(email.trim());
        u.password = password;
        return userReply(u, "Registered.");
    }

    private JsonObject registerFirebase(Call c) {
        String token = str(c.body, "firebase_token");
        String[] parts = token == null ? new String[0] : token.split(":", 3);
        // Only tokens made of this prefix, a uid and an email joined by colons pass this check,
        // which is the form FirebaseUser.getIdToken returns here. An ID token issued by Firebase
        // itself is a signed JWT with no such prefix, so this server answers it with 400.
        if (parts.length != 3 || !parts[0].equals("standin-id-token") || parts[1].isEmpty() || parts[2].isEmpty())
            throw new Fail(400, "Invalid Firebase token.");
        User u = seed.users.stream().filter(x -> parts[1].equals(x.uid)).findFirst().orElse(userByEmail(parts[2]));
        if (u == null) u = newUser(parts[2]);
        u.uid = parts[1];
        return userReply(u, "Registered.");
    }

    private JsonObject resetPassword(Call c) {
        if (userByEmail(c.query.get("email")) == null) throw new Fail(400, "No user is registered with this email.");
        return reply("Password reset e-mail has been sent.", null);
    }

    private JsonObject device(Call c, boolean register) {
        String token = str(c.body, "device_token");
        if (token == null || token.isBlank()) throw new Fail(400, "device_token is required.");
        if (register) c.user.devices.add(token); else c.user.devices.remove(token);
        return reply(register ? "Device registered." : "Device unregistered.", null);
    }

    private User userByEmail(String email) {
        return email == null ? null : seed.users.stream()
                .filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private User newUser(String email) {
        User u = new User();
        u.id = String.valueOf(seed.users.stream().mapToInt(x -> Integer.parseInt(x.id)).max().orElse(0) + 1);
        u.email = email;
        u.token = UUID.randomUUID().toString().replace("-", "");
        seed.users.add(u);
        return u;
    }

    private JsonObject userReply(User u, String message) {
        return reply(message, obj("user", obj("id", u.id, "email", u.email, "user_token", u.token)));
    }

    // ---- quests and tokens

    private JsonObject near(Call c) {
        double lat = num(c.body, "lat"), lon = num(c.body, "lon");
        return reply("OK", obj("quests", map(seed.quests.stream().filter(q -> q.start <= now()
                && metres(lat, lon, q.latitude, q.longitude) <= seed.nearRadiusKm * 1000), q -> questJson(c.user, q))));
    }

    private JsonObject join(Call c, boolean join) {
        Quest q = questById(str(c.body, "id"));
        if (join) {
            if (q.end <= now()) throw new Fail(400, "This quest has ended.");
            c.user.joined.add(q.id);
        } else {
            c.user.joined.remove(q.id);
            q.tokens.forEach(t -> t.present.remove(c.user.id));
        }
        return questReply(c.user, q, join ? "Quest joined." : "Quest left.");
    }

    private JsonObject find(Call c) {
        User u = c.user;
        Token t = token(c);
        Quest q = t.quest;
        if (!u.joined.contains(q.id)) throw new Fail(400, "Join the quest to collect its tokens.");
        if (q.end <= now()) throw new Fail(400, "This quest has ended.");
        if (t.end != null && t.end <= now()) throw new Fail(400, "This token has expired.");
        if (q.type == EVENT && !t.active) throw new Fail(403, "This token is not active yet.");
        if (q.type == RECHARGE) {
            if (u.rechargeUntil.getOrDefault(q.id, 0L) > now()) throw new Fail(400, "Recharging: come back later.");
            u.collections.merge(t.id, 1, Integer::sum);
            u.rechargeUntil.put(q.id, now() + (q.rechargeTimeHours == null ? 0 : q.rechargeTimeHours) * 3_600_000L);
        }
        if (CONTRIBUTION_TYPES.contains(q.type)) t.present.add(u.id);
        u.found.add(t.id);
        return questReply(u, q, "Token found.");
    }

    private JsonObject exit(Call c) {
        Token t = token(c);
        t.present.remove(c.user.id);
        return questReply(c.user, t.quest, "Exit recorded.");
    }

    private Token token(Call c) {
        return first(seed.quests.stream().flatMap(q -> q.tokens.stream()),
                t -> String.valueOf(t.id).equals(str(c.body, "token_id")), "Token not found.");
    }

    private Quest questById(String id) {
        return first(seed.quests.stream(), q -> q.id.equals(id), "Quest not found.");
    }

    private static <T> T first(Stream<T> items, Predicate<T> test, String missing) {
        return items.filter(test).findFirst().orElseThrow(() -> new Fail(400, missing));
    }

    // ---- trivia

    private JsonObject questions(Call c) {
        Quest q = questById(c.path.group(1));
        return reply("OK", obj("questions", map(q.questions.stream().filter(x -> !c.user.answers.containsKey(x.id)),
                x -> obj("id", x.id, "quest_id", Integer.parseInt(q.id), "question_text", x.text,
                        "answers", map(x.answers.stream(), a -> obj("id", a.id, "answer_text", a.text))))));
    }

    private JsonObject answer(Call c) {
        Quest q = questById(c.path.group(1));
        Question x = first(q.questions.stream(), y -> String.valueOf(y.id).equals(c.path.group(2)), "Question not found.");
        if (!c.user.joined.contains(q.id)) throw new Fail(400, "Join the quest to answer its questions.");
        if (c.user.answers.containsKey(x.id)) throw new Fail(400, "This question has already been answered.");
        Answer a = first(x.answers.stream(), y -> String.valueOf(y.id).equals(c.query.get("answer_id")), "Answer not found.");
        c.user.answers.put(x.id, a.id);
        settle(c.user, q);
        return reply("Answer recorded.", obj("answer_correct", a.id == x.correct));
    }

    // ---- prizes

    private JsonObject progress(Call c) {
        User u = c.user;
        return reply("OK", obj("prizes", map(joined(u).stream().flatMap(q -> q.rewards.stream().map(p -> {
            boolean contrib = CONTRIBUTION_TYPES.contains(q.type), trivia = q.type == TRIVIA;
            return obj("available_count", p.amount - p.winners, "draw_date", iso(p.draw),
                    "is_winner", u.won.contains(p.id), "odds_of_winning", p.odds == null ? null : p.odds.floatValue(),
                    "prize_id", p.id, "prize_name", p.name, "prize_type", p.type,
                    "quest_id", Integer.parseInt(q.id), "quest_name", q.name, "quest_type", q.type,
                    "contributions_target", contrib ? target(q) : null,
                    "tokens_found_count", foundCount(u, q), "tokens_total_count", total(q),
                    "total_raffle_entries", p.type == RAFFLE && complete(u, q) ? 1 : 0,
                    "contributions_progress", contrib ? contributions(q) : null,
                    "total_questions_count", trivia ? q.questions.size() : null,
                    "total_questions_answered_count", trivia
                            ? (int) q.questions.stream().filter(x -> u.answers.containsKey(x.id)).count() : null);
        })), p -> p)));
    }

    private JsonObject redeem(Call c) {
        User u = c.user;
        Prize p = first(seed.quests.stream().flatMap(q -> q.rewards.stream()), x -> x.id.equals(str(c.body, "id")), "Prize not found.");
        Quest q = p.quest;
        settle(u, q);
        if (!u.won.contains(p.id)) throw new Fail(400, "You have not won this prize.");
        if (u.codes.containsKey(p.id)) throw new Fail(400, "This prize has already been redeemed.");
        if (p.expires <= now()) throw new Fail(400, "This prize has expired.");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        u.codes.put(p.id, code.toString());
        return questReply(u, q, "Prize redeemed.");
    }

    private JsonObject won(Call c) {
        User u = c.user;
        joined(u);
        return reply("OK", obj("prizes", map(seed.quests.stream().flatMap(q -> q.rewards.stream())
                .filter(p -> u.won.contains(p.id)), p -> redemption(u, p, obj("id", Integer.parseInt(p.id),
                "name", p.name, "details", p.details, "vendor", p.vendor, "expiration_date", iso(p.expires))))));
    }

    private byte[] qrImage(String code) {
        if (seed.users.stream().noneMatch(u -> u.codes.containsValue(code))) throw new Fail(404, "Code not found.");
        BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 80; y++)
                img.setRGB(x, y, ((code.hashCode() >>> ((x / 10 + y / 10 * 8) % 32)) & 1) == 1 ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- game rules

    private List<Quest> joined(User u) {
        List<Quest> list = seed.quests.stream().filter(q -> u.joined.contains(q.id)).collect(Collectors.toList());
        list.forEach(q -> settle(u, q));
        return list;
    }

    /** Awards the quest's prizes once it is complete: a raffle only after its draw date, none once all are taken. */
    private void settle(User u, Quest q) {
        if (!u.joined.contains(q.id) || !complete(u, q)) return;
        for (Prize p : q.rewards) {
            if (u.won.contains(p.id) || (p.draw != null && p.draw > now()) || p.winners >= p.amount) continue;
            p.winners++;
            u.won.add(p.id);
        }
    }

    private boolean complete(User u, Quest q) {
        if (q.type == TRIVIA)
            return !q.questions.isEmpty()
                    && q.questions.stream().allMatch(x -> Objects.equals(u.answers.get(x.id), x.correct));
        if (CONTRIBUTION_TYPES.contains(q.type))
            return q.tokens.stream().anyMatch(t -> t.present.contains(u.id)) && contributions(q) >= Objects.requireNonNullElse(target(q), 1);
        return total(q) > 0 && foundCount(u, q) >= total(q);
    }

    private int foundCount(User u, Quest q) {
        return q.tokens.stream().mapToInt(t -> q.type == RECHARGE ? u.collections.getOrDefault(t.id, 0)
                : u.found.contains(t.id) ? 1 : 0).sum();
    }

    private int total(Quest q) {
        if (q.type == RECHARGE && target(q) != null) return target(q);
        return (int) q.tokens.stream().filter(t -> q.type != EVENT || t.active).count();
    }

    private Integer target(Quest q) {
        return q.rewards.stream().map(p -> p.contributionTarget).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private int contributions(Quest q) {
        return q.baseContributions + q.tokens.stream().mapToInt(t -> t.present.size()).sum();
    }

    // ---- JSON

    private JsonObject questReply(User u, Quest q, String message) {
        return reply(message, obj("quest", questJson(u, q)));
    }

    private JsonObject questJson(User u, Quest q) {
        settle(u, q);
        return obj("id", q.id, "name", q.name, "subtitle", q.subtitle, "location", location(q.latitude, q.longitude),
                "instructions", q.instructions, "radius", q.radius, "type", q.type,
                "rewards", map(q.rewards.stream(), p -> redemption(u, p, obj("id", p.id, "name", p.name,
                        "type", p.type, "amount", p.amount, "details", p.details, "vendor", p.vendor,
                        "entries", p.type == RAFFLE && complete(u, q) ? 1 : 0, "expiration_date", iso(p.expires),
                        "is_winner", u.won.contains(p.id), "raffle_draw_date", iso(p.draw),
                        "instant_odds_of_winning", p.odds == null ? null : String.valueOf(p.odds),
                        "contribution_target", p.contributionTarget))),
                "tokens", map(q.tokens.stream(), t -> obj("id", t.id, "title", t.title, "radius", t.radius,
                        "location", location(t.latitude, t.longitude), "message", t.message, "hint", t.hint,
                        "beacon", t.beacon, "end_date", iso(t.end), "is_found", u.found.contains(t.id),
                        "is_active", t.active)),
                "start_date", iso(q.start), "end_date", iso(q.end), "has_ended", q.end <= now(),
                "recharge_time_hours", q.rechargeTimeHours, "recharge_completion", iso(u.rechargeUntil.get(q.id)),
                "is_joined", u.joined.contains(q.id),
                "contributions_progress", CONTRIBUTION_TYPES.contains(q.type) ? contributions(q) : null);
    }

    private JsonObject redemption(User u, Prize p, JsonObject o) {
        String code = u.codes.get(p.id);
        o.addProperty("is_redeemed", code != null);
        o.addProperty("redemption_code", code == null ? "" : code);
        o.addProperty("redemption_qr_code", code == null ? null : baseUrl() + "codes/" + code + ".png");
        return o;
    }

    private static JsonObject location(double lat, double lon) { return obj("latitude", lat, "longitude", lon); }

    private static JsonObject reply(String message, JsonObject data) {
        JsonObject o = obj("message", message, "success", true);
        if (data != null) o.add("data", data);
        return o;
    }

    /** Builds a JSON object from key/value pairs; values may be null, primitives, JSON elements or lists. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static <T> List<JsonObject> map(Stream<T> items, Function<T, JsonObject> f) {
        return items.map(f).collect(Collectors.toList());
    }

    private static byte[] bytes(JsonElement e) { return GSON.toJson(e).getBytes(StandardCharsets.UTF_8); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            throw new Fail(400, key + " is required.");
        }
    }

    private static String iso(Long millis) { return millis == null ? null : ISO.format(Instant.ofEpochMilli(millis)); }

    private static long now() { return System.currentTimeMillis(); }

    private static Long at(Double offsetDays) { return offsetDays == null ? null : now() + (long) (offsetDays * 86_400_000L); }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
