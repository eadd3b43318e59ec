// Stand-in for the content server: a loopback HTTP server (JDK com.sun.net.httpserver) that answers
// every request the app makes, in the keyed form S/proxy/<psk key>, the path form S/api/v1/<path> and
// the literal URLs (log upload, update JSON, files, streams, images, reports), from the data set
// data.json next to this file. What the app sends (uploads, reports, mails) is kept and read back
// under S/debug/. Start: main [port] (default 8321), or start(port) / stop() from a test.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class ContentServer {

    public static final int DEFAULT_PORT = 8321;

    /** The keys of ApiRepository.resolveCacheKey (after psk_app_nf_) and the API path each stands for. */
    static final String KEYS = "v_key=config/key,v_tags=video/tags,c_list=live/channels/list,c_epgs=live/channels/epgs,"
            + "v_random=video/random,c_search=live/channels/search,info=app/info,popular=popular,v_t_list=video/tag/list,"
            + "reg=email/reg,v_episodes=video/episodes,code=app/code,watcher=user/watcher,c_hot=live/channels/hot,"
            + "v_search=video/search,e_login=email/login,v_list=video/list,detail=live/channels/detail,guset=app/guest,"
            + "p_search=people/search,c_play=live/channels/play,e_send=email/send,active=app/active,lost=user/password/lost,"
            + "tg=app/join/tg,userinfo=user/info,ve_sources=video/episodes/sources,progress=translation/task/progress,"
            + "s_config=support/config,play=play,uuid=user/device/uuid,list=live/categories/list,ve_list=video/episodes/list,"
            + "v_info=video/info,search=search,login=user/device/login,v_top=video/top,cms_stt=cms/subtitle,"
            + "subtitle=translation/subtitle,watchers=user/watchers,token=app/device/token,rstpw=email/reset_password,"
            + "collection=video/collection,c_kids=video/collection/kids,check=app/check,ve_detail=video/episodes/detail,"
            + "prop=live/channels/properties,renewal=user/renewal";

    /** Endpoints the app sends as POST with a JSON body; the others are GET. */
    static final Set<String> POSTS = new HashSet<>(Arrays.asList("search", "play", "email/login", "email/reg", "email/send",
            "user/login/sn", "user/password/lost", "email/reset_password", "user/device/login", "app/device/token", "app/active",
            "translation/subtitle", "live/channels/play"));

    /** POST endpoints whose requests are also kept as reports. */
    static final Set<String> REPORTED = new HashSet<>(Arrays.asList("search", "play", "live/channels/play", "app/device/token"));

    static final Map<String, String> KEY_PATHS = new HashMap<>();

    static final Map<String, String> CONTENT_TYPES = Map.of("json", "application/json; charset=utf-8",
            "m3u8", "application/vnd.apple.mpegurl", "srt", "application/x-subrip; charset=utf-8", "ts", "video/mp2t", "mp4", "video/mp4");

    static {
        for (String pair : KEYS.split(",")) {
            KEY_PATHS.put("psk_app_nf_" + pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Catalog catalog;
    final ContentFiles files;
    final HttpServer http;
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> uploads = new ArrayList<>();
    final List<byte[]> uploadBytes = new ArrayList<>();
    final Set<String> deletedImages = new HashSet<>();

    ContentServer(JsonObject data, int port) throws IOException {
        catalog = new Catalog(data);
        files = new ContentFiles(catalog);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Starts a server on the loopback address (port 0: any free port) with a fresh copy of the data set. */
    public static ContentServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ContentServer server = new ContentServer(loadData(), port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, e.g. http://127.0.0.1:8321/ (the value for the app.server setting). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Arguments: [port] to serve (default 8321); or --write-db FILE [VERSION] to write the content
     * database of a version (default the first) as the server would serve it, and exit.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("--write-db")) {
            ContentFiles files = new ContentFiles(new Catalog(loadData()));
            String version = args.length > 2 ? args[2] : files.versions().get(0);
            Files.write(Path.of(args[1]), files.file("db/video_" + version + ".db", "http://127.0.0.1:" + DEFAULT_PORT + "/"));
            System.out.println("Wrote content database " + version + " to " + args[1]);
            return;
        }
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT);
        System.out.println("Content server on " + server.url() + " (data " + dataFile() + ")");
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    /** data.json: system property server.data, else stubs/server/data.json above the working or class directory. */
    static File dataFile() {
        String configured = System.getProperty("server.data");
        if (configured != null) {
            return new File(configured);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(ContentServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no class location: the working directory alone is searched
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File candidate = new File(d, "stubs/server/data.json");
                if (candidate.isFile()) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dserver.data=<file>");
    }

    static JsonObject loadData() throws IOException {
        return JsonParser.parseString(Files.readString(dataFile().toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- requests ----

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    Answer json(int status, Object value) {
        return new Answer(status, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    Answer envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return json(200, m);
    }

    /** HTTP 404: no such endpoint, file, stream or image. */
    Answer notFound(String msg) {
        return json(404, Catalog.map("code", 404, "msg", msg));
    }

    void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(exchange);
        } catch (Exception e) {
            answer = envelope(500, "server error: " + e, null);
            answer = new Answer(500, answer.type, answer.body);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            answer.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
            if (!head) {
                out.write(answer.body);
            }
        }
    }

    Answer route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String base = headers.containsKey("host") ? "http://" + headers.get("host") + "/" : url();

        String api = path.startsWith("/proxy/") ? KEY_PATHS.get(path.substring(7))
                : path.startsWith("/api/v1/") ? path.substring(8) : null;
        if (path.startsWith("/proxy/") && api == null) {
            return notFound("unknown endpoint key " + path.substring(7));
        }
        if (api != null) {
            return api(api, method, query, headers, body, base);
        }
        String rest = path.indexOf('/', 1) > 0 ? path.substring(path.indexOf('/', 1) + 1) : "";
        String first = path.indexOf('/', 1) > 0 ? path.substring(0, path.indexOf('/', 1)) : path;
        synchronized (catalog) {
            switch (first) {
                case "/upload": return upload(method, query, headers, body);
                case "/app": {
                    if (!rest.equals("update.json")) {
                        break;
                    }
                    return json(200, files.updateJson(base));
                }
                case "/file":
                case "/turbo":
                case "/stream": {
                    String name = first.equals("/stream") ? streamFile(query.get("url")) : rest;
                    byte[] bytes = name == null ? null : files.file(name, base);
                    if (bytes == null) {
                        return notFound("no file " + (name == null ? query.get("url") : name));
                    }
                    if (first.equals("/file")) {
                        report("file", Map.of("name", rest, "method", method, "rid", query.getOrDefault("rid", ""),
                                "fid", query.getOrDefault("fid", "")), headers);
                    }
                    String ext = name.substring(name.lastIndexOf('.') + 1);
                    Answer answer = new Answer(200, CONTENT_TYPES.getOrDefault(ext, "application/octet-stream"), bytes);
                    answer.headers.put("X-Current-Target-Fid", fid(bytes));
                    return answer;
                }
                case "/image": {
                    if (method.equals("DELETE")) {
                        deletedImages.add(rest);
                        report("image_delete", Map.of("name", rest), headers);
                        return envelope(200, "success", Map.of("deleted", rest));
                    }
                    if (!rest.matches("[A-Za-z0-9_.-]+\\.(png|jpe?g)") || deletedImages.contains(rest)) {
                        return notFound("no image " + rest);
                    }
                    return new Answer(200, rest.endsWith(".png") ? "image/png" : "image/jpeg", ContentFiles.image(rest));
                }
                case "/report": {
                    if (!method.equals("POST")) {
                        return envelope(405, "POST expected", null);
                    }
                    Map<String, Object> fields = new LinkedHashMap<>(query);
                    fields.put("body", parse(body));
                    report("report/" + rest, fields, headers);
                    return envelope(200, "success", Map.of("stored", reports.size()));
                }
                case "/debug": return debug(rest, method, query, body);
                default:
                    break;
            }
        }
        return notFound("unknown endpoint " + path);
    }

    Answer api(String api, String method, Map<String, String> query, Map<String, String> headers, byte[] body, String base) {
        boolean post = POSTS.contains(api);
        if (!method.equals(post ? "POST" : "GET")) {
            return json(405, Catalog.map("code", 405, "msg", (post ? "POST" : "GET") + " expected for " + api));
        }
        Map<String, String> params = new LinkedHashMap<>(query);
        if (body.length > 0) {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return json(400, Catalog.map("code", 400, "msg", "body is not JSON"));
            }
            if (parsed.isJsonObject()) {
                parsed.getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(),
                        e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            }
        }
        Catalog.Req req = new Catalog.Req(method, params, headers, base);
        synchronized (catalog) {
            try {
                Object data = catalog.answer(api, req);
                if (data == null) {
                    return notFound("unknown endpoint " + api);
                }
                if (REPORTED.contains(api)) {
                    report(api, params, headers);
                }
                return envelope(200, "success", data);
            } catch (Catalog.Refused refused) {
                return envelope(refused.code, refused.getMessage(), null);
            }
        }
    }

    void report(String kind, Map<String, ?> fields, Map<String, String> headers) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.putAll(fields);
        m.put("device", headers.get("device-id"));
        m.put("at", System.currentTimeMillis());
        reports.add(m);
    }

    /** A multipart/form-data upload (the log zips): every file part is kept with the filename asked. */
    Answer upload(String method, Map<String, String> query, Map<String, String> headers, byte[] body) {
        String type = headers.getOrDefault("content-type", "");
        if (!method.equals("POST") || query.get("filename") == null || !type.contains("boundary=")) {
            return json(400, Catalog.map("code", 400, "msg", "POST multipart/form-data with ?filename= expected"));
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<Map<String, Object>> stored = new ArrayList<>();
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            int split = text.indexOf("\r\n\r\n", at);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String partHeaders = text.substring(at + boundary.length(), split);
            byte[] content = Arrays.copyOfRange(body, split + 4, next);
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("index", uploads.size());
            meta.put("filename", query.get("filename"));
            meta.put("part", attribute(partHeaders, "name"));
            meta.put("part_filename", attribute(partHeaders, "filename"));
            meta.put("size", content.length);
            meta.put("device", headers.get("device-id"));
            meta.put("at", System.currentTimeMillis());
            uploads.add(meta);
            uploadBytes.add(content);
            stored.add(meta);
            at = next + 2;
        }
        if (stored.isEmpty()) {
            return json(400, Catalog.map("code", 400, "msg", "no parts"));
        }
        return envelope(200, "success", stored);
    }

    static String attribute(String partHeaders, String name) {
        int at = partHeaders.indexOf(" " + name + "=\"");
        return at < 0 ? null : partHeaders.substring(at + name.length() + 3, partHeaders.indexOf('"', at + name.length() + 3));
    }

    /** Read-back of what was stored, and the stand-in of the page that confirms a device login. */
    Answer debug(String what, String method, Map<String, String> query, byte[] body) {
        if (what.equals("uploads")) {
            return json(200, uploads);
        }
        if (what.startsWith("uploads/")) {
            int index = Integer.parseInt(what.substring(8));
            return index < uploadBytes.size() ? new Answer(200, "application/octet-stream", uploadBytes.get(index))
                    : notFound("no upload " + index);
        }
        if (what.equals("reports")) {
            String kind = query.get("kind");
            return json(200, reports.stream().filter(r -> kind == null || kind.equals(r.get("kind"))).collect(Collectors.toList()));
        }
        if (what.equals("mail")) {
            String email = query.get("email");
            return json(200, catalog.mailbox.stream().filter(m -> email == null || email.equalsIgnoreCase((String) m.get("email")))
                    .collect(Collectors.toList()));
        }
        if (what.equals("device/confirm") && method.equals("POST")) {
            Object parsed = parse(body);
            Map<String, String> fields = new HashMap<>(query);
            if (parsed instanceof Map) {
                ((Map<?, ?>) parsed).forEach((k, v) -> fields.put(String.valueOf(k), String.valueOf(v)));
            }
            Catalog.User user = catalog.users.get(fields.getOrDefault("email", "").toLowerCase(Locale.ROOT));
            if (fields.get("uuid") == null || user == null || !user.password.equals(fields.get("password"))) {
                return envelope(400, "uuid, email and password of a user expected", null);
            }
            catalog.deviceTickets.put(fields.get("uuid"), user.email);
            return envelope(200, "success", Map.of("uuid", fields.get("uuid"), "email", user.email));
        }
        return notFound("unknown endpoint /debug/" + what);
    }

    Object parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        try {
            return text.isEmpty() ? null : gson.fromJson(text, Object.class);
        } catch (Exception e) {
            return text;
        }
    }

    /** The server file behind a proxied stream source: turbo://a/b is file a/b, S/file/a/b too. */
    static String streamFile(String source) {
        if (source == null) {
            return null;
        }
        if (source.startsWith("turbo://")) {
            return source.substring(8);
        }
        try {
            String path = java.net.URI.create(source).getPath();
            return path != null && path.startsWith("/file/") ? path.substring(6) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The id of a file's current content (X-Current-Target-Fid). */
    static String fid(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 16);
    }
}
