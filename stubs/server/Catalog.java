// Stand-in for the content server: the catalogue, accounts and entitlement behind every API answer,
// computed from the data set (data.json) and from what the requests did (logins, redeemed codes, plays).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Turns a JSON data set into in-memory indexes when constructed, numbering each series' episodes
 * upward from its first_episode_id. It then answers an API path by passing it through answer,
 * accounts and live in turn, and returns null when none of them matches. Each endpoint reads a
 * Req, where blank parameters count as absent, and either returns plain maps and lists or throws
 * Refused with an envelope code. Requests also change shared state: logins issue expiring tokens
 * and bind devices, redeemed codes extend expiry, and search and play counts reorder later
 * listings.
 */
final class Catalog {

    /** One request as the API sees it: query parameters and JSON body fields in one map. */
    static final class Req {
        final String method;
        final Map<String, String> params;
        final Map<String, String> headers;
        final String base;

        Req(String method, Map<String, String> params, Map<String, String> headers, String base) {
            this.method = method;
            this.params = params;
            this.headers = headers;
            this.base = base;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        Integer i(String name) {
            try {
                return p(name) == null ? null : (int) Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String lang() {
            String l = headers.getOrDefault("accept-language", "en");
            return l.length() >= 2 ? l.substring(0, 2).toLowerCase(Locale.ROOT) : "en";
        }

        String device() {
            return headers.get("device-id");
        }
    }

    /** Envelope code and message of a refused request. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        int uid;
        String email, password, sn, chipId, lastCode = "";
        long expiresAt;
        boolean trial;
    }

    static final class Episode {
        int id, seriesId, season, number, runtime;
        String name;
    }

    final JsonObject data;
    final Gson gson = new Gson();
    final long startSec = System.currentTimeMillis() / 1000;
    final Map<Integer, JsonObject> titles = new LinkedHashMap<>();
    final Map<Integer, Episode> episodes = new LinkedHashMap<>();
    final Map<Integer, JsonObject> tags = new LinkedHashMap<>();
    final Map<Integer, JsonObject> people = new LinkedHashMap<>();
    final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Long> tokenExpiry = new HashMap<>();
    final Map<String, String> deviceOwners = new HashMap<>();
    final Map<String, JsonObject> codes = new LinkedHashMap<>();
    final Map<String, String> codeUsedBy = new HashMap<>();
    final Map<String, String> mailCodes = new LinkedHashMap<>();
    final List<Map<String, Object>> mailbox = new ArrayList<>();
    final Map<String, String> deviceTickets = new HashMap<>();
    final Map<Integer, Integer> searches = new HashMap<>();
    final Map<Integer, Integer> plays = new HashMap<>();
    final Map<Integer, Integer> channelPlays = new HashMap<>();
    final Map<String, Map<String, Object>> tasks = new HashMap<>();
    final List<String> kidsCertificates;

    Catalog(JsonObject data) {
        this.data = data;
        for (String kind : new String[]{"movies", "series"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                JsonObject t = e.getAsJsonObject();
                titles.put(t.get("id").getAsInt(), t);
            }
        }
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            int id = s.get("id").getAsInt();
            int next = s.get("first_episode_id").getAsInt();
            for (JsonElement se : s.getAsJsonArray("seasons")) {
                JsonObject season = se.getAsJsonObject();
                int n = season.get("number").getAsInt();
                JsonArray names = season.has("names") ? season.getAsJsonArray("names") : new JsonArray();
                for (int ep = 1; ep <= season.get("episodes").getAsInt(); ep++) {
                    Episode x = new Episode();
                    x.id = next++;
                    x.seriesId = id;
                    x.season = n;
                    x.number = ep;
                    x.runtime = s.get("runtime").getAsInt();
                    x.name = ep <= names.size() ? names.get(ep - 1).getAsString() : "Episode " + ep;
                    episodes.put(x.id, x);
                }
            }
        }
        index(data.getAsJsonArray("tags"), tags);
        index(data.getAsJsonArray("people"), people);
        index(data.getAsJsonObject("live").getAsJsonArray("channels"), channels);
        index(data.getAsJsonObject("live").getAsJsonArray("groups"), groups);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsInt();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.expiresAt = startSec + o.get("expires_days").getAsLong() * 86400;
            u.trial = o.get("trial").getAsBoolean();
            u.sn = str(o, "sn");
            u.chipId = str(o, "chip_id");
            users.put(u.email, u);
        }
        for (JsonElement e : data.getAsJsonArray("devices")) {
            deviceOwners.put(e.getAsJsonObject().get("uuid").getAsString(), e.getAsJsonObject().get("email").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("codes")) {
            JsonObject c = e.getAsJsonObject();
            codes.put(c.get("code").getAsString(), c);
            if (c.has("used_by")) {
                codeUsedBy.put(c.get("code").getAsString(), c.get("used_by").getAsString());
            }
        }
        kidsCertificates = strings(data.getAsJsonObject("server").getAsJsonArray("kids_certificates"));
    }

    static void index(JsonArray array, Map<Integer, JsonObject> into) {
        for (JsonElement e : array) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            a.forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsInt()));
        return list;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- shapes the app parses ----

    static String img(Req r, String name) {
        return r.base + "image/" + name;
    }

    /** Image name of a movie or series (kind "" for the poster, or _backdrop, _wide, _logo). */
    static String art(JsonObject t, String kind) {
        return (type(t) == 3 ? "series_" : "movie_") + t.get("id").getAsInt() + kind + (kind.equals("_logo") ? ".png" : ".jpg");
    }

    static String loc(JsonObject o, String field, String lang) {
        JsonObject local = o.has(field + "s") ? o.getAsJsonObject(field + "s") : null;
        return local != null && local.has(lang) ? local.get(lang).getAsString() : str(o, field);
    }

    static int type(JsonObject t) {
        return t.has("seasons") ? 3 : 2;
    }

    static long updated(JsonObject t) {
        return t.get("updated").getAsLong();
    }

    static long epoch(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    boolean kids(JsonObject t) {
        return kidsCertificates.contains(str(t, "certificate"));
    }

    /** A poster item (VideoJoin). */
    Map<String, Object> join(JsonObject t, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.get("id").getAsInt());
        m.put("title", loc(t, "title", r.lang()));
        m.put("video_pic", img(r, art(t, "")));
        m.put("source_type", type(t));
        m.put("updated_at", updated(t));
        m.put("vote_average", str(t, "vote"));
        m.put("status", t.has("status") ? t.get("status").getAsInt() : null);
        return m;
    }

    List<Map<String, Object>> joins(List<JsonObject> list, Req r) {
        return list.stream().map(t -> join(t, r)).collect(Collectors.toList());
    }

    /** The detail of a movie or series (VideoInfoBean). */
    Map<String, Object> info(JsonObject t, Req r) {
        int id = t.get("id").getAsInt();
        Map<String, Object> m = join(t, r);
        m.put("description", str(t, "description"));
        m.put("backdrop_path", img(r, art(t, "_backdrop")));
        m.put("wide_backdrop_path", img(r, art(t, "_wide")));
        m.put("logo", img(r, art(t, "_logo")));
        m.put("certificate", str(t, "certificate"));
        m.put("release_date", str(t, "release_date"));
        m.put("runtime", String.valueOf(t.get("runtime").getAsInt()));
        m.put("region", str(t, "region"));
        m.put("network_id", t.get("network").getAsInt());
        m.put("original_language", str(t, "lang"));
        m.put("imdb_id", str(t, "imdb"));
        m.put("audios", strings(t.getAsJsonArray("audios")));
        m.put("subtitles", strings(t.getAsJsonArray("subtitles")));
        m.put("subtitle_type", t.getAsJsonArray("subtitles").size() > 0 ? List.of("srt") : List.of());
        m.put("tags", ints(t.getAsJsonArray("tags")).stream().map(tag -> tag(tag, r)).collect(Collectors.toList()));
        m.put("actors", credits(t, "cast", "character", r));
        m.put("creators", credits(t, "crew", "job", r));
        m.put("created_at", epoch(str(t, "release_date")));
        m.put("deleted_at", 0);
        if (type(t) == 3) {
            List<Integer> seasons = seasons(id);
            m.put("seasons", seasons);
            m.put("videos", episodesOf(id, seasons.get(0)).stream().map(e -> episode(e, r)).collect(Collectors.toList()));
        } else {
            m.put("videos_sources", sources(id, t, r));
        }
        return m;
    }

    Map<String, Object> tag(int id, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", loc(tags.get(id), "title", r.lang()));
        return m;
    }

    List<Map<String, Object>> credits(JsonObject t, String kind, String role, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray(kind)) {
            int person = e.getAsJsonArray().get(0).getAsInt();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("person_id", person);
            m.put("name", str(people.get(person), "name"));
            m.put(role, e.getAsJsonArray().get(1).getAsString());
            m.put("profile_path", img(r, "person_" + person + ".jpg"));
            list.add(m);
        }
        return list;
    }

    /** Media file name of a quality of a movie or episode (the first quality of an episode has none). */
    String media(int videoId, String quality) {
        if (episodes.containsKey(videoId)) {
            boolean first = quality.equals(strings(titles.get(episodes.get(videoId).seriesId).getAsJsonArray("qualities")).get(0));
            return "media/episode_" + videoId + (first ? "" : "_" + quality.replace("P", "")) + ".mp4";
        }
        return "media/movie_" + videoId + "_" + quality.replace("P", "") + ".mp4";
    }

    List<Map<String, Object>> sources(int videoId, JsonObject title, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> qualities = strings(title.getAsJsonArray("qualities"));
        for (int i = 0; i < qualities.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", videoId * 10 + i);
            m.put("video_id", videoId);
            m.put("video_source", r.base + "file/" + media(videoId, qualities.get(i)));
            m.put("source_quality", qualities.get(i));
            m.put("is_default", i == 0 ? 1 : 0);
            list.add(m);
        }
        return list;
    }

    /** An episode (SeriesBean). */
    Map<String, Object> episode(Episode e, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("video_id", e.id);
        m.put("season_number", e.season);
        m.put("episode_number", e.number);
        m.put("name", e.name);
        m.put("cover", img(r, "episode_" + e.id + ".jpg"));
        m.put("runtime", e.runtime);
        return m;
    }

    List<Integer> seasons(int seriesId) {
        return episodes.values().stream().filter(e -> e.seriesId == seriesId).map(e -> e.season).distinct().sorted()
                .collect(Collectors.toList());
    }

    List<Episode> episodesOf(int seriesId, Integer season) {
        return episodes.values().stream().filter(e -> e.seriesId == seriesId && (season == null || e.season == season))
                .collect(Collectors.toList());
    }

    List<Map<String, Object>> subtitles(int videoId, Req r) {
        Episode e = episodes.get(videoId);
        JsonObject t = titles.get(e != null ? e.seriesId : videoId);
        List<Map<String, Object>> list = new ArrayList<>();
        if (t == null) {
            return list;
        }
        for (String name : strings(t.getAsJsonArray("subtitles"))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", videoId * 10 + list.size());
            m.put("video_id", videoId);
            m.put("name", name);
            m.put("url", r.base + "file/subtitles/" + videoId + "_" + name.toLowerCase(Locale.ROOT) + ".srt");
            m.put("type", "srt");
            list.add(m);
        }
        return list;
    }

    Map<String, Object> channel(JsonObject c, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.get("id").getAsInt());
        m.put("name", str(c, "name"));
        m.put("logo", img(r, "channel_" + c.get("id").getAsInt() + ".png"));
        m.put("category_id", c.get("group").getAsInt());
        m.put("turbo_url", r.base + "file/live/channel_" + c.get("id").getAsInt() + ".m3u8");
        return m;
    }

    List<Map<String, Object>> channelList(Predicate<JsonObject> keep, Req r) {
        return channels.values().stream().filter(keep).map(c -> channel(c, r)).collect(Collectors.toList());
    }

    /** A check result (CheckResultBean) of a user's entitlement. */
    Map<String, Object> check(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("active", u.expiresAt > now() ? 1 : 0);
        m.put("channel", str(data.getAsJsonObject("renewal"), "channel"));
        m.put("code", u.lastCode);
        m.put("expired_at", u.expiresAt);
        m.put("is_free_trial", u.trial ? 1 : 0);
        m.put("now_ts", now());
        return m;
    }

    static String date(long sec) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(sec));
    }

    /** A login answer (LoginModel) with a new token; the device that logged in is bound to the user. */
    Map<String, Object> login(User u, boolean isNew, Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.email);
        tokenExpiry.put(token, now() + data.getAsJsonObject("server").get("token_days").getAsLong() * 86400);
        if (r.device() != null) {
            deviceOwners.put(r.device(), u.email);
        }
        Map<String, Object> ftv = new LinkedHashMap<>();
        ftv.put("basicTime", date(startSec));
        ftv.put("iotUserId", u.uid);
        ftv.put("status", u.expiresAt > now() ? "1" : "0");
        ftv.put("vipTime", date(u.expiresAt));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("account", u.email);
        m.put("expire", date(u.expiresAt));
        m.put("ftv_user", ftv);
        m.put("is_new", isNew);
        m.put("success", true);
        m.put("token", token);
        return m;
    }

    /** The user of the request's bearer token; 401 when there is none or it is unknown or expired. */
    User auth(Req r) {
        String header = r.headers.get("authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            throw new Refused(401, "Not logged in");
        }
        String token = header.substring(7).trim();
        Long expiry = tokenExpiry.get(token);
        if (!tokens.containsKey(token) || expiry == null || expiry < now()) {
            throw new Refused(401, "Login expired, please log in again");
        }
        return users.get(tokens.get(token));
    }

    /** The token's user, else the user the request's device is bound to, else null. */
    User userOrDevice(Req r) {
        if (r.headers.containsKey("authorization")) {
            return auth(r);
        }
        String owner = r.device() == null ? null : deviceOwners.get(r.device());
        return owner == null ? null : users.get(owner);
    }

    static Map<String, Object> page(List<?> all, int page, int size) {
        if (page < 1 || size < 1) {
            throw new Refused(400, "page and page_size must be positive");
        }
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", all.subList(from, Math.min(all.size(), from + size)));
        m.put("cur_page", page);
        m.put("page_size", size);
        m.put("total", all.size());
        m.put("last_page", (all.size() + size - 1) / size);
        return m;
    }

    Predicate<JsonObject> ofType(Integer type) {
        if (type == null || type == 0) {
            return t -> true;
        }
        if (type == 5) {
            return this::kids;
        }
        if (type != 2 && type != 3) {
            throw new Refused(400, "unknown source_type " + type);
        }
        return t -> type(t) == type;
    }

    List<JsonObject> select(Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        return titles.values().stream().filter(keep).sorted(order).collect(Collectors.toList());
    }

    Comparator<JsonObject> order(String sort) {
        Comparator<JsonObject> byVote = Comparator.comparingDouble(t -> -Double.parseDouble(str(t, "vote")));
        switch (sort == null ? "updated_at" : sort) {
            case "search":
                return Comparator.<JsonObject>comparingInt(t -> -searches.getOrDefault(t.get("id").getAsInt(), 0)).thenComparing(byVote);
            case "play":
            case "hot":
                return Comparator.<JsonObject>comparingInt(t -> -plays.getOrDefault(t.get("id").getAsInt(), 0)).thenComparing(byVote);
            case "vote_average":
            case "rating":
                return byVote;
            case "release_date":
                return Comparator.comparing((JsonObject t) -> str(t, "release_date")).reversed();
            default:
                return Comparator.comparing((JsonObject t) -> str(t, "updated")).reversed();
        }
    }

    JsonObject title(Integer id) {
        JsonObject t = id == null ? null : titles.get(id);
        if (t == null) {
            throw new Refused(404, "video not found");
        }
        return t;
    }

    JsonObject byTmdb(Integer tmdb) {
        return titles.values().stream().filter(t -> tmdb != null && t.get("tmdb").getAsInt() == tmdb).findFirst()
                .orElseThrow(() -> new Refused(404, "unknown tmdb_id"));
    }

    static Integer need(Integer v, String name) {
        if (v == null) {
            throw new Refused(400, name + " is required");
        }
        return v;
    }

    static String need(String v, String name) {
        if (v == null) {
            throw new Refused(400, name + " is required");
        }
        return v;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- the endpoints ----

    /**
     * The data of the answer to one API path (the part after /api/v1/); a Refused carries the
     * envelope code of a refusal. Null when the path is not an endpoint.
     */
    Object answer(String path, Req r) {
        switch (path) {
            case "video/list": return videoList(r);
            case "video/search": return search(r);
            case "video/info": {
                Integer id = need(r.i("video_id"), "video_id");
                Episode e = episodes.get(id);
                return info(title(e != null ? e.seriesId : id), r);
            }
            case "video/top": {
                int type = need(r.i("source_type"), "source_type");
                List<JsonObject> top = select(ofType(type), order("vote_average"));
                return map("list", top.subList(0, Math.min(10, top.size())).stream().map(t -> info(t, r)).collect(Collectors.toList()));
            }
            case "video/random": {
                List<String> certs = r.p("certificate") == null ? null : List.of(r.p("certificate").split(","));
                List<JsonObject> pool = select(certs != null ? t -> certs.contains(str(t, "certificate")) : ofType(r.i("source_type")),
                        order(null));
                Collections.shuffle(pool, ThreadLocalRandom.current());
                int size = r.i("size") == null ? 10 : r.i("size");
                return pool.subList(0, Math.max(0, Math.min(size, pool.size()))).stream().map(t -> info(t, r)).collect(Collectors.toList());
            }
            case "video/collection": return map("list", collections(ofType(need(r.i("source_type"), "source_type")), r));
            case "video/collection/kids": return map("list", collections(this::kids, r));
            case "video/tags": {
                Predicate<JsonObject> keep = ofType(r.i("source_type"));
                return tags.keySet().stream().filter(tag -> titles.values().stream().anyMatch(t -> keep.test(t) && hasTag(t, tag)))
                        .map(tag -> tag(tag, r)).collect(Collectors.toList());
            }
            case "video/tag/list": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int tag : tags.keySet()) {
                    rows.add(map("tag", tag(tag, r), "video", joins(select(t -> hasTag(t, tag), order("vote_average")), r)));
                }
                return page(rows, r.i("page") == null ? 1 : r.i("page"), r.i("page_size") == null ? 20 : r.i("page_size"));
            }
            case "video/episodes": return episodePage(need(r.i("video_id"), "video_id"), need(r.i("season_number"), "season_number"),
                    r.i("page") == null ? 1 : r.i("page"), r.i("page_size") == null ? 20 : r.i("page_size"), r);
            case "video/episodes/detail": {
                Episode e = episodeOf(need(r.i("series_id"), "series_id"), need(r.i("video_id"), "video_id"));
                int index = episodesOf(e.seriesId, e.season).indexOf(e);
                return episodePage(e.seriesId, e.season, index / 20 + 1, 20, r);
            }
            case "video/episodes/list": {
                int series = need(r.i("series_id"), "series_id");
                title(series);
                Integer season = r.i("season_number");
                if (season == null && r.i("video_id") != null && episodes.containsKey(r.i("video_id"))) {
                    season = episodeOf(series, r.i("video_id")).season;
                }
                return episodesOf(series, season).stream().map(e -> episode(e, r)).collect(Collectors.toList());
            }
            case "video/episodes/sources": {
                Episode e = episodeOf(need(r.i("series_id"), "series_id"), need(r.i("video_id"), "video_id"));
                return sources(e.id, titles.get(e.seriesId), r);
            }
            case "cms/subtitle": {
                List<Map<String, Object>> list = subtitles(need(r.i("video_id"), "video_id"), r);
                if (list.isEmpty()) {
                    throw new Refused(404, "no subtitles");
                }
                return list;
            }
            case "people/search": {
                String q = need(r.p("q"), "q").toLowerCase(Locale.ROOT);
                return people.values().stream().filter(p -> str(p, "name").toLowerCase(Locale.ROOT).contains(q))
                        .map(p -> map("person_id", p.get("id").getAsInt(), "name", str(p, "name"),
                                "profile_path", img(r, "person_" + p.get("id").getAsInt() + ".jpg"))).collect(Collectors.toList());
            }
            case "popular": return joins(select(t -> true, order("play")), r);
            case "search":
            case "play": {
                JsonObject t = byTmdb(need(r.i("tmdb_id"), "tmdb_id"));
                Map<Integer, Integer> counts = path.equals("search") ? searches : plays;
                counts.merge(t.get("id").getAsInt(), 1, Integer::sum);
                return map("id", t.get("id").getAsInt(), "count", counts.get(t.get("id").getAsInt()));
            }
            case "config/key": {
                JsonObject config = data.getAsJsonObject("config");
                String key = need(r.p("key"), "key");
                if (key.equals("all")) {
                    return config;
                }
                if (!config.has(key)) {
                    throw new Refused(404, "unknown config key");
                }
                return map(key, config.get(key));
            }
            case "support/config": {
                String al = r.headers.getOrDefault("accept-language", "");
                String country = al.contains("-") ? al.substring(al.indexOf('-') + 1, Math.min(al.length(), al.indexOf('-') + 3)).toUpperCase(Locale.ROOT) : "";
                boolean refused = strings(data.getAsJsonObject("server").getAsJsonArray("unsupported_countries")).contains(country);
                return map("support", !refused, "country", country);
            }
            case "app/info": return map("db_version", latestDbVersion(), "time", now(), "app_version",
                    str(data.getAsJsonObject("app"), "version"));
            case "notification/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("notifications")) {
                    JsonObject n = e.getAsJsonObject();
                    list.add(map("id", n.get("id").getAsInt(), "title", str(n, "title"), "content", str(n, "content"),
                            "created_at", epoch(str(n, "date"))));
                }
                list.sort(Comparator.comparing((Map<String, Object> n) -> (Long) n.get("created_at")).reversed());
                return page(list, r.i("page") == null ? 1 : r.i("page"), r.i("page_size") == null ? 10 : r.i("page_size"));
            }
            default: return accounts(path, r);
        }
    }

    Object accounts(String path, Req r) {
        switch (path) {
            case "email/login": {
                User u = users.get(need(r.p("email"), "email").toLowerCase(Locale.ROOT));
                if (u == null || !u.password.equals(r.p("password"))) {
                    throw new Refused(400, "Wrong email or password");
                }
                return login(u, false, r);
            }
            case "email/send": {
                String email = need(r.p("email"), "email").toLowerCase(Locale.ROOT);
                String type = r.p("type") == null ? "register" : r.p("type");
                if (type.equals("register") == users.containsKey(email)) {
                    throw new Refused(400, type.equals("register") ? "Email already registered" : "Email not registered");
                }
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                mailCodes.put(type + ":" + email, code);
                mailbox.add(map("email", email, "type", type, "code", code, "at", now()));
                return map("sent", true);
            }
            case "email/reg": {
                String email = need(r.p("email"), "email").toLowerCase(Locale.ROOT);
                String password = need(r.p("password"), "password");
                if (users.containsKey(email)) {
                    throw new Refused(400, "Email already registered");
                }
                if (!need(r.p("code"), "code").equals(mailCodes.get("register:" + email))) {
                    throw new Refused(400, "Wrong verification code");
                }
                mailCodes.remove("register:" + email);
                User u = new User();
                u.uid = 1000 + users.size() + 1;
                u.email = email;
                u.password = password;
                u.trial = true;
                u.expiresAt = now() + data.getAsJsonObject("server").get("guest_trial_days").getAsLong() * 86400;
                users.put(email, u);
                return login(u, true, r);
            }
            case "user/password/lost":
            case "email/reset_password": {
                String email = need(r.p("email"), "email").toLowerCase(Locale.ROOT);
                User u = users.get(email);
                if (u == null || !need(r.p("vcode"), "vcode").equals(mailCodes.get("forget_password:" + email))) {
                    throw new Refused(400, "Wrong verification code");
                }
                mailCodes.remove("forget_password:" + email);
                u.password = need(r.p("new_password"), "new_password");
                return map("success", true);
            }
            case "user/login/sn": {
                String sn = need(r.p("sn"), "sn");
                String chip = need(r.p("chipId"), "chipId");
                User u = users.values().stream().filter(x -> sn.equals(x.sn) && chip.equals(x.chipId)).findFirst()
                        .orElseThrow(() -> new Refused(404, "Unknown serial number"));
                return login(u, false, r);
            }
            case "user/device/login": {
                String owner = deviceTickets.remove(need(r.p("login_uuid"), "login_uuid"));
                if (owner == null) {
                    throw new Refused(404, "Login not confirmed yet");
                }
                return login(users.get(owner), false, r);
            }
            case "app/guest": {
                String device = r.device() == null ? UUID.randomUUID().toString() : r.device();
                String email = "guest-" + device.toLowerCase(Locale.ROOT) + "@guest.local";
                User u = users.get(email);
                boolean isNew = u == null;
                if (isNew) {
                    u = new User();
                    u.uid = 1000 + users.size() + 1;
                    u.email = email;
                    u.password = UUID.randomUUID().toString();
                    u.trial = true;
                    u.expiresAt = now() + data.getAsJsonObject("server").get("guest_trial_days").getAsLong() * 86400;
                    users.put(email, u);
                }
                return login(u, isNew, r);
            }
            case "user/info": {
                User u = auth(r);
                return map("uid", u.uid, "user_id", "U" + u.uid, "email", u.email, "account", u.email);
            }
            case "app/check": return check(auth(r));
            case "app/code": {
                User u = userOrDevice(r);
                if (u == null) {
                    throw new Refused(401, "Not logged in");
                }
                return check(u);
            }
            case "user/renewal": {
                User u = userOrDevice(r);
                Map<String, Object> m = u == null ? map("active", 0, "channel", str(data.getAsJsonObject("renewal"), "channel"),
                        "code", "", "expired_at", 0L, "is_free_trial", 0, "now_ts", now()) : check(u);
                List<Map<String, Object>> prices = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("plans")) {
                    JsonObject p = e.getAsJsonObject();
                    prices.add(map("name", str(p, "name"), "price", str(p, "price"), "img_url", img(r, "qr_" + str(p, "id") + ".png")));
                }
                m.put("account", u == null ? "" : u.email);
                m.put("tip", str(data.getAsJsonObject("renewal"), "tip"));
                m.put("service_list", List.of(map("price_list", prices)));
                return m;
            }
            case "user/device/uuid": {
                String owner = deviceOwners.get(need(r.p("uuid"), "uuid"));
                if (owner == null) {
                    throw new Refused(404, "Unknown device");
                }
                return check(users.get(owner));
            }
            case "app/active": {
                User u = auth(r);
                String code = need(r.p("code"), "code").toUpperCase(Locale.ROOT);
                JsonObject c = codes.get(code);
                if (c == null) {
                    throw new Refused(404, "Invalid code");
                }
                if (codeUsedBy.containsKey(code)) {
                    throw new Refused(410, "Code already used");
                }
                codeUsedBy.put(code, u.email);
                u.expiresAt = Math.max(now(), u.expiresAt) + c.get("days").getAsLong() * 86400;
                u.trial = false;
                u.lastCode = code;
                return check(u);
            }
            case "app/device/token": return map("token", need(r.p("token"), "token"));
            default: return live(path, r);
        }
    }

    Object live(String path, Req r) {
        switch (path) {
            case "live/categories/list":
                return groups.values().stream().map(g -> map("id", g.get("id").getAsInt(), "name", str(g, "name"),
                        "logo", img(r, "group_" + g.get("id").getAsInt() + ".png"), "total",
                        channels.values().stream().filter(c -> c.get("group").getAsInt() == g.get("id").getAsInt()).count()))
                        .collect(Collectors.toList());
            case "live/channels/list": {
                Integer group = r.i("categoryId");
                if (group != null && !groups.containsKey(group)) {
                    throw new Refused(404, "unknown category");
                }
                return channelList(c -> group == null || c.get("group").getAsInt() == group, r);
            }
            case "live/channels/hot": {
                List<JsonObject> hot = new ArrayList<>(channels.values());
                hot.sort(Comparator.comparingInt(c -> -channelPlays.getOrDefault(c.get("id").getAsInt(), 0)));
                int size = r.i("page_size") == null ? 30 : r.i("page_size");
                return hot.subList(0, Math.min(size, hot.size())).stream().map(c -> channel(c, r)).collect(Collectors.toList());
            }
            case "live/channels/properties":
                return groups.values().stream().map(g -> map("category", str(g, "name"), "channels",
                        channelList(c -> c.get("group").getAsInt() == g.get("id").getAsInt(), r))).collect(Collectors.toList());
            case "live/channels/search": {
                String q = need(r.p("q") != null ? r.p("q") : r.p("keyword"), "q").toLowerCase(Locale.ROOT);
                return channelList(c -> str(c, "name").toLowerCase(Locale.ROOT).contains(q), r);
            }
            case "live/channels/detail": {
                JsonObject c = channels.get(r.i("id") != null ? r.i("id") : need(r.i("channel_id"), "channel_id"));
                if (c == null) {
                    throw new Refused(404, "unknown channel");
                }
                return channel(c, r);
            }
            case "live/channels/play": {
                int id = need(r.i("channel_id"), "channel_id");
                if (!channels.containsKey(id)) {
                    throw new Refused(404, "unknown channel");
                }
                return map("channel_id", id, "count", channelPlays.merge(id, 1, Integer::sum));
            }
            case "live/channels/epgs": return epg(r);
            case "translation/subtitle": {
                int video = need(r.i("video_id"), "video_id");
                if (!titles.containsKey(video) && !episodes.containsKey(video)) {
                    throw new Refused(404, "video not found");
                }
                String lang = need(r.p("target_lang"), "target_lang");
                need(r.p("turbo_url"), "turbo_url");
                String id = UUID.randomUUID().toString();
                tasks.put(id, map("video_id", video, "lang", lang, "at", System.currentTimeMillis()));
                return map("task_id", id, "turbo_url", "");
            }
            case "translation/task/progress": {
                Map<String, Object> task = tasks.get(need(r.p("task_id"), "task_id"));
                if (task == null) {
                    throw new Refused(404, "unknown task");
                }
                return map("progress", progress(task), "turbo_url", progress(task) < 100 ? "" : r.base + "file/" + translated(task));
            }
            default: return null;
        }
    }

    int progress(Map<String, Object> task) {
        long ms = data.getAsJsonObject("server").get("translation_seconds").getAsLong() * 1000;
        return (int) Math.min(100, (System.currentTimeMillis() - (Long) task.get("at")) * 100 / ms);
    }

    /** The file of a finished translation. */
    static String translated(Map<String, Object> task) {
        return "subtitles/" + task.get("video_id") + "_" + task.get("lang") + ".ai.srt";
    }

    boolean hasTag(JsonObject t, int tag) {
        return ints(t.getAsJsonArray("tags")).contains(tag);
    }

    Map<String, Object> videoList(Req r) {
        Predicate<JsonObject> keep = ofType(r.i("type"));
        if (r.i("network") != null) {
            keep = keep.and(t -> t.get("network").getAsInt() == r.i("network"));
        }
        if (r.p("audios_type") != null) {
            keep = keep.and(t -> strings(t.getAsJsonArray("audios")).contains(r.p("audios_type")));
        }
        if (r.p("region") != null && !r.p("region").equalsIgnoreCase("all")) {
            keep = keep.and(t -> r.p("region").equalsIgnoreCase(str(t, "region")));
        }
        List<Integer> tagIds = idList(r.p("tag_ids"));
        if (!tagIds.isEmpty()) {
            keep = keep.and(t -> tagIds.stream().anyMatch(tag -> hasTag(t, tag)));
        }
        List<Integer> ids = idList(r.p("ids"));
        if (!ids.isEmpty()) {
            keep = keep.and(t -> ids.contains(t.get("id").getAsInt()));
        }
        Integer yearMin = r.i("year_min");
        Integer yearMax = r.i("year_max");
        if (yearMin != null) {
            keep = keep.and(t -> Integer.parseInt(str(t, "release_date").substring(0, 4)) >= yearMin);
        }
        if (yearMax != null) {
            keep = keep.and(t -> Integer.parseInt(str(t, "release_date").substring(0, 4)) <= yearMax);
        }
        Integer person = r.i("person_id");
        if (person != null) {
            keep = keep.and(t -> credits(t, "cast", "character", r).stream().anyMatch(c -> c.get("person_id").equals(person))
                    || credits(t, "crew", "job", r).stream().anyMatch(c -> c.get("person_id").equals(person)));
        }
        return page(joins(select(keep, order(r.p("sort"))), r), r.i("page") == null ? 1 : r.i("page"),
                r.i("page_size") == null ? 20 : r.i("page_size"));
    }

    static List<Integer> idList(String text) {
        List<Integer> list = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                try {
                    list.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    throw new Refused(400, "not a list of ids: " + text);
                }
            }
        }
        return list;
    }

    List<Map<String, Object>> search(Req r) {
        String q = need(r.p("q"), "q").toLowerCase(Locale.ROOT);
        return joins(select(t -> {
            boolean name = t.getAsJsonArray("cast").asList().stream().anyMatch(c ->
                    str(people.get(c.getAsJsonArray().get(0).getAsInt()), "name").toLowerCase(Locale.ROOT).contains(q));
            boolean title = str(t, "title").toLowerCase(Locale.ROOT).contains(q) || (t.has("titles")
                    && t.getAsJsonObject("titles").entrySet().stream().anyMatch(e -> e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(q)));
            return title || name;
        }, order("vote_average")), r);
    }

    List<Map<String, Object>> collections(Predicate<JsonObject> keep, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(map("sort", "0", "title", "New releases", "video", joins(select(keep, order("release_date")), r)));
        for (int tag : tags.keySet()) {
            List<JsonObject> items = select(keep.and(t -> hasTag(t, tag)), order("vote_average"));
            if (!items.isEmpty()) {
                list.add(map("sort", String.valueOf(list.size()), "title", loc(tags.get(tag), "title", r.lang()), "video", joins(items, r)));
            }
        }
        return list;
    }

    Episode episodeOf(int seriesId, int videoId) {
        title(seriesId);
        Episode e = episodes.get(videoId);
        if (e == null || e.seriesId != seriesId) {
            throw new Refused(404, "episode not found");
        }
        return e;
    }

    Map<String, Object> episodePage(int seriesId, int season, int page, int size, Req r) {
        if (title(seriesId).has("seasons") && !seasons(seriesId).contains(season)) {
            throw new Refused(404, "season not found");
        }
        List<Episode> all = episodesOf(seriesId, season);
        if (all.isEmpty()) {
            throw new Refused(404, "not a series");
        }
        List<String> ranges = new ArrayList<>();
        for (int from = 0; from < all.size(); from += size) {
            ranges.add(all.get(from).number + "-" + all.get(Math.min(all.size(), from + size) - 1).number);
        }
        Map<String, Object> m = page(all, page, size);
        List<?> slice = (List<?>) m.get("list");
        m.put("list", map("episodes", slice.stream().map(e -> episode((Episode) e, r)).collect(Collectors.toList()),
                "episode_ranges", ranges));
        m.put("page", page);
        m.put("season_number", season);
        return m;
    }

    Map<String, Object> epg(Req r) {
        JsonObject c = channels.get(need(r.i("channelId"), "channelId"));
        if (c == null) {
            throw new Refused(404, "unknown channel");
        }
        ZoneOffset zone;
        try {
            zone = ZoneOffset.of(r.p("timezone") == null ? "+0" : r.p("timezone").replace(" ", "+"));
        } catch (Exception e) {
            throw new Refused(400, "bad timezone");
        }
        LocalDate day;
        try {
            day = r.p("date") == null ? LocalDate.now(zone) : LocalDate.parse(r.p("date").substring(0, 10));
        } catch (Exception e) {
            throw new Refused(400, "bad date");
        }
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
        JsonArray slots = c.getAsJsonArray("epg");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            JsonArray s = slots.get(i).getAsJsonArray();
            Instant start = day.atTime(java.time.LocalTime.parse(s.get(0).getAsString())).toInstant(zone);
            Instant end = i + 1 < slots.size()
                    ? day.atTime(java.time.LocalTime.parse(slots.get(i + 1).getAsJsonArray().get(0).getAsString())).toInstant(zone)
                    : day.plusDays(1).atStartOfDay().toInstant(zone);
            list.add(map("title", s.get(1).getAsString(), "description", s.get(2).getAsString(),
                    "start_time", iso.format(start), "end_time", iso.format(end.minusSeconds(1))));
        }
        return map("list", list, "date", day.toString(), "channel_id", c.get("id").getAsInt());
    }

    String latestDbVersion() {
        JsonArray versions = data.getAsJsonObject("db").getAsJsonArray("versions");
        return versions.get(versions.size() - 1).getAsJsonObject().get("version").getAsString();
    }
}
