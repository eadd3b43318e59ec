// Stand-in for the content server: the files it serves (version and diff configs, the content database
// as a full SQLite file and as zipped SQL diffs, the app package, media files as minimal MP4s, subtitles,
// stream playlists, images), all made from the data set when asked.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds each file the content server hands out, by name, from the catalog's data set; nothing is
 * stored, so every request rebuilds its bytes. file() picks the kind of file from the name and
 * gives null for any name it does not know. rows() turns the catalog into database rows, each
 * tagged with the index of the database version that brought it. sqlite() and diffSql() choose
 * rows by that index: sqlite() takes every row up to a version, and diffSql() takes the rows after
 * one version up to another. The media and image files are generated from ids and names alone.
 */
final class ContentFiles {

    /** Tables of the content database as the shipped video.db has them (CmsSqlQueries reads them); the id is the row id. */
    static final String[] SCHEMA = {
            "CREATE TABLE sys_config (id INTEGER PRIMARY KEY, config_key TEXT NOT NULL, config_value TEXT, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_version (id INTEGER PRIMARY KEY, version TEXT NOT NULL, created_at INTEGER, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_category (id INTEGER PRIMARY KEY, title TEXT, source_type INTEGER, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_category_tag (id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, tag_id INTEGER NOT NULL, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_tags (id INTEGER PRIMARY KEY, title TEXT, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_relations (id INTEGER PRIMARY KEY, tag_id INTEGER NOT NULL, video_id INTEGER NOT NULL, category_id INTEGER NOT NULL, "
                    + "deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_video (id INTEGER PRIMARY KEY, title TEXT, description TEXT, video_pic TEXT, backdrop_path TEXT, "
                    + "source_type INTEGER NOT NULL DEFAULT 2, status INTEGER, imdb_id TEXT, release_date TEXT, vote_average TEXT, runtime INTEGER, "
                    + "certificate TEXT, audios TEXT, original_language TEXT, region TEXT, network_id INTEGER, extra TEXT, create_by INTEGER, "
                    + "update_by INTEGER, created_at INTEGER, updated_at INTEGER, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_series (id INTEGER PRIMARY KEY, title TEXT, description TEXT, video_pic TEXT, backdrop_path TEXT, "
                    + "source_type INTEGER NOT NULL DEFAULT 3, status INTEGER, imdb_id TEXT, release_date TEXT, vote_average TEXT, runtime INTEGER, "
                    + "certificate TEXT, audios TEXT, original_language TEXT, region TEXT, network_id INTEGER, seasons TEXT, videos TEXT, extra TEXT, "
                    + "create_by INTEGER, update_by INTEGER, created_at INTEGER, updated_at INTEGER, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_video_source (id INTEGER PRIMARY KEY, video_id INTEGER NOT NULL, video_source TEXT, source_quality TEXT, "
                    + "is_default INTEGER NOT NULL DEFAULT 0, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_subtitle (id INTEGER PRIMARY KEY, video_id INTEGER NOT NULL, name TEXT, url TEXT, type TEXT, created_at INTEGER, "
                    + "updated_at INTEGER, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_credits (id INTEGER PRIMARY KEY, person_id INTEGER NOT NULL, name TEXT, profile_path TEXT, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_video_credits (id INTEGER PRIMARY KEY, video_id INTEGER NOT NULL, person_id INTEGER NOT NULL, source_type INTEGER NOT NULL, "
                    + "job TEXT NOT NULL DEFAULT '', character TEXT NOT NULL DEFAULT '', deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_mutil_language (id INTEGER PRIMARY KEY, table_name TEXT NOT NULL, filed_name TEXT NOT NULL, primary_id INTEGER NOT NULL, "
                    + "lang TEXT NOT NULL, content TEXT, deleted_at INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cms_external_ids (id INTEGER PRIMARY KEY, cms_id INTEGER NOT NULL, source_type INTEGER NOT NULL, tmdb_id INTEGER, imdb_id TEXT)",
            "CREATE TABLE cms_live_channel (id INTEGER PRIMARY KEY, tvg_name TEXT, tvg_logo TEXT, group_id INTEGER, group_title TEXT, extra TEXT, "
                    + "region TEXT, url TEXT, updated_at INTEGER, deleted_at INTEGER NOT NULL DEFAULT 0)"};

    static final List<String> FIELDS = List.of("title", "description", "video_pic", "backdrop_path", "logo", "wide_backdrop_path", "name", "video");
    static final int PAGE = 16384;

    /** A row of the content database and the database version that brought it. */
    static final class Row {
        final String table;
        final int version;
        final Map<String, Object> values;

        Row(String table, int version, Map<String, Object> values) {
            this.table = table;
            this.version = version;
            this.values = values;
        }
    }

    final Catalog c;
    final Gson gson = new Gson();

    ContentFiles(Catalog catalog) {
        this.c = catalog;
    }

    JsonObject db() {
        return c.data.getAsJsonObject("db");
    }

    List<String> versions() {
        List<String> list = new ArrayList<>();
        db().getAsJsonArray("versions").forEach(v -> list.add(v.getAsJsonObject().get("version").getAsString()));
        return list;
    }

    int versionOf(JsonObject o) {
        return o.has("db") ? versions().indexOf(o.get("db").getAsString()) : 0;
    }

    // ---- the served files ----

    /** The bytes of a file of the server, or null when there is no such file. */
    byte[] file(String name, String base) throws IOException {
        JsonObject files = db().getAsJsonObject("content_files");
        JsonObject app = c.data.getAsJsonObject("app");
        if (name.equals(files.get("diff").getAsString())) {
            return zip(Map.of("diff.config.json", gson.toJson(diffConfigs()).getBytes(StandardCharsets.UTF_8)));
        }
        if (files.entrySet().stream().anyMatch(e -> e.getValue().getAsString().equals(name))) {
            return gson.toJson(versionConfig()).getBytes(StandardCharsets.UTF_8);
        }
        if (name.equals(app.get("file").getAsString())) {
            return apk();
        }
        if (name.startsWith("media/") || name.startsWith("subtitles/") || name.startsWith("live/")) {
            return media(name, base);
        }
        List<String> versions = versions();
        if (name.startsWith("db/video_") && name.endsWith(".db")) {
            int v = versions.indexOf(name.substring(9, name.length() - 3));
            return v < 0 ? null : sqlite(rows(base), v);
        }
        if (name.startsWith("diff/diff_") && name.endsWith(".zip")) {
            String[] pair = name.substring(10, name.length() - 4).split("_");
            int from = pair.length == 2 ? versions.indexOf(pair[0]) : -1;
            int to = pair.length == 2 ? versions.indexOf(pair[1]) : -1;
            if (from < 0 || to <= from) {
                return null;
            }
            return zip(Map.of("diff_" + pair[0] + "_" + pair[1] + ".sql", diffSql(rows(base), from, to).getBytes(StandardCharsets.UTF_8)));
        }
        return null;
    }

    /** The version config (ExportVersionInfo). */
    Map<String, Object> versionConfig() {
        JsonObject app = c.data.getAsJsonObject("app");
        String latest = c.latestDbVersion();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("app", Catalog.map("version", app.get("version").getAsString(), "file", app.get("file").getAsString(),
                "release", app.get("release").getAsString(), "force_update", app.get("force_update").getAsInt(),
                "min_version", app.get("min_version").getAsString(), "update_content", app.get("update_content")));
        m.put("db", Catalog.map("version", latest, "file", "db/video_" + latest + ".db",
                "release", db().getAsJsonArray("versions").get(versions().size() - 1).getAsJsonObject().get("release").getAsString(),
                "min_version", db().get("min_app_version").getAsString()));
        m.put("only_mobile", app.get("only_mobile").getAsInt());
        if (app.has("beta_rules")) {
            m.put("beta_rules", app.get("beta_rules"));
        }
        return m;
    }

    /** One diff (DiffConfig) per step between consecutive database versions. */
    List<Map<String, Object>> diffConfigs() {
        List<String> versions = versions();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i + 1 < versions.size(); i++) {
            String from = versions.get(i);
            String to = versions.get(i + 1);
            list.add(Catalog.map("src_ver", from, "dist_ver", to, "min_ver", db().get("min_app_version").getAsString(),
                    "rows", (int) diffSql(rows(""), i, i + 1).lines().count(), "url", "diff/diff_" + from + "_" + to + ".zip"));
        }
        return list;
    }

    /** The update dialog config that com.online.UpdateDialog reads. */
    Map<String, Object> updateJson(String base) {
        JsonObject app = c.data.getAsJsonObject("app");
        Map<String, Object> m = new LinkedHashMap<>(gson.fromJson(app.getAsJsonObject("update_dialog"), Map.class));
        m.put("appVersionCode", app.get("version_code").getAsInt());
        m.put("updateButtonLink", base + "file/" + app.get("file").getAsString());
        return m;
    }

    byte[] apk() throws IOException {
        JsonObject app = c.data.getAsJsonObject("app");
        String manifest = "Manifest-Version: 1.0\nApp-Version: " + app.get("version").getAsString() + "\nVersion-Code: "
                + app.get("version_code").getAsInt() + "\n";
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("META-INF/MANIFEST.MF", manifest.getBytes(StandardCharsets.UTF_8));
        entries.put("assets/release.txt", app.get("release").getAsString().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---- the content database rows ----

    /** Every row of the latest database, in table order; ids come from the data set's own ids. */
    List<Row> rows(String base) {
        Catalog.Req r = new Catalog.Req("GET", Map.of(), Map.of(), base);
        List<String> langs = new ArrayList<>(c.data.getAsJsonObject("config").getAsJsonObject("subtitle_language").keySet());
        List<Row> rows = new ArrayList<>();
        int id = 1;
        rows.add(new Row("sys_config", 0, Catalog.map("id", id++, "config_key", "content_files",
                "config_value", gson.toJson(db().getAsJsonObject("content_files")), "deleted_at", 0)));
        for (Map.Entry<String, JsonElement> e : db().getAsJsonObject("sys_config").entrySet()) {
            rows.add(new Row("sys_config", 0, Catalog.map("id", id++, "config_key", e.getKey(), "config_value", e.getValue().getAsString(), "deleted_at", 0)));
        }
        List<String> versions = versions();
        for (int v = 0; v < versions.size(); v++) {
            rows.add(new Row("cms_version", v, Catalog.map("id", v + 1, "version", versions.get(v), "created_at", c.startSec, "deleted_at", 0)));
        }
        for (JsonElement e : c.data.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            int catId = cat.get("id").getAsInt();
            rows.add(new Row("cms_category", 0, Catalog.map("id", catId, "title", cat.get("title").getAsString(),
                    "source_type", cat.get("source_type").getAsInt(), "deleted_at", 0)));
            localized(rows, 0, "cms_category", 3, catId, langs, (f, lang) -> f.equals("title") ? Catalog.loc(cat, "title", lang) : null);
            for (int tag : c.tags.keySet()) {
                if (c.titles.values().stream().anyMatch(t -> c.hasTag(t, tag) && inCategory(t, catId))) {
                    rows.add(new Row("cms_category_tag", 0, Catalog.map("id", catId * 1000 + tag, "category_id", catId, "tag_id", tag, "deleted_at", 0)));
                }
            }
        }
        for (JsonObject tag : c.tags.values()) {
            rows.add(new Row("cms_tags", 0, Catalog.map("id", tag.get("id").getAsInt(), "title", tag.get("title").getAsString(), "deleted_at", 0)));
            localized(rows, 0, "cms_tags", 4, tag.get("id").getAsInt(), langs, (f, lang) -> f.equals("title") ? Catalog.loc(tag, "title", lang) : null);
        }
        for (JsonObject p : c.people.values()) {
            int pid = p.get("id").getAsInt();
            rows.add(new Row("cms_credits", 0, Catalog.map("id", pid, "person_id", pid, "name", p.get("name").getAsString(),
                    "profile_path", Catalog.img(r, "person_" + pid + ".jpg"), "deleted_at", 0)));
            localized(rows, 0, "cms_credits", 5, pid, langs, (f, lang) -> f.equals("name") ? p.get("name").getAsString() : null);
        }
        for (JsonObject t : c.titles.values()) {
            titleRows(rows, t, r, langs);
        }
        for (JsonObject ch : c.channels.values()) {
            Map<String, Object> bean = c.channel(ch, r);
            rows.add(new Row("cms_live_channel", versionOf(ch), Catalog.map("id", bean.get("id"), "tvg_name", bean.get("name"),
                    "tvg_logo", bean.get("logo"), "group_id", bean.get("category_id"),
                    "group_title", c.groups.get(ch.get("group").getAsInt()).get("name").getAsString(), "extra", "",
                    "region", ch.get("region").getAsString(), "url", bean.get("turbo_url"), "updated_at", c.startSec, "deleted_at", 0)));
        }
        return rows;
    }

    boolean inCategory(JsonObject t, int category) {
        return category == 5 ? c.kids(t) : Catalog.type(t) == category;
    }

    /** Rows of cms_mutil_language: the text of each field in each language (null: no row). */
    void localized(List<Row> rows, int version, String table, int tableCode, int primary, List<String> langs,
                   java.util.function.BiFunction<String, String, String> text) {
        for (int f = 0; f < FIELDS.size(); f++) {
            for (int l = 0; l < langs.size(); l++) {
                String content = text.apply(FIELDS.get(f), langs.get(l));
                if (content != null) {
                    rows.add(new Row("cms_mutil_language", version, Catalog.map("id", ((tableCode * 1_000_000L + primary) * 8 + f) * 8 + l,
                            "table_name", table, "filed_name", FIELDS.get(f), "primary_id", primary, "lang", langs.get(l),
                            "content", content, "deleted_at", 0)));
                }
            }
        }
    }

    void titleRows(List<Row> rows, JsonObject t, Catalog.Req r, List<String> langs) {
        int id = t.get("id").getAsInt();
        int type = Catalog.type(t);
        int version = versionOf(t);
        String table = type == 3 ? "cms_series" : "cms_video";
        Map<String, Object> info = c.info(t, r);
        Map<String, Object> row = new LinkedHashMap<>(info);
        row.put("title", t.get("title").getAsString());
        row.put("runtime", t.get("runtime").getAsInt());
        row.put("audios", gson.toJson(info.get("audios")));
        if (type == 3) {
            row.put("videos", gson.toJson(info.get("videos")));
            row.put("seasons", gson.toJson(info.get("seasons")));
        }
        rows.add(new Row(table, version, row));
        localized(rows, version, table, type == 3 ? 2 : 1, id, langs, (f, lang) -> f.equals("name") || (f.equals("video") && type != 3) ? null
                : f.equals("title") ? Catalog.loc(t, "title", lang) : f.equals("video") ? (String) row.get("videos") : String.valueOf(info.get(f)));
        rows.add(new Row("cms_external_ids", version, Catalog.map("id", id, "cms_id", id, "source_type", type,
                "tmdb_id", t.get("tmdb").getAsInt(), "imdb_id", t.get("imdb").getAsString())));
        for (int cat : List.of(type, 5)) {
            if (inCategory(t, cat)) {
                for (int tag : Catalog.ints(t.getAsJsonArray("tags"))) {
                    rows.add(new Row("cms_relations", version, Catalog.map("id", (id * 100L + tag) * 10 + cat, "tag_id", tag,
                            "video_id", id, "category_id", cat, "deleted_at", 0)));
                }
            }
        }
        for (String kind : List.of("cast", "crew")) {
            for (JsonElement e : t.getAsJsonArray(kind)) {
                int person = e.getAsJsonArray().get(0).getAsInt();
                String role = e.getAsJsonArray().get(1).getAsString();
                rows.add(new Row("cms_video_credits", version, Catalog.map("id", (id * 100_000L + person) * 2 + (kind.equals("cast") ? 0 : 1),
                        "video_id", id, "person_id", person, "source_type", type, "job", kind.equals("crew") ? role : "",
                        "character", kind.equals("cast") ? role : "", "deleted_at", 0)));
            }
        }
        List<Integer> playable = new ArrayList<>();
        if (type == 2) {
            playable.add(id);
        }
        for (Catalog.Episode e : c.episodesOf(id, null)) {
            playable.add(e.id);
            rows.add(new Row("cms_video", version, Catalog.map("id", e.id, "title", t.get("title").getAsString() + " S" + e.season + "E" + e.number,
                    "video_pic", Catalog.img(r, "episode_" + e.id + ".jpg"), "source_type", 0, "release_date", info.get("release_date"),
                    "runtime", e.runtime, "created_at", info.get("created_at"), "updated_at", info.get("updated_at"), "deleted_at", 0)));
        }
        for (int video : playable) {
            for (Map<String, Object> s : c.sources(video, t, r)) {
                Map<String, Object> source = new LinkedHashMap<>(s);
                source.put("deleted_at", 0);
                rows.add(new Row("cms_video_source", version, source));
            }
            for (Map<String, Object> s : c.subtitles(video, r)) {
                Map<String, Object> sub = new LinkedHashMap<>(s);
                sub.putAll(Catalog.map("created_at", info.get("created_at"), "updated_at", info.get("updated_at"), "deleted_at", 0));
                rows.add(new Row("cms_subtitle", version, sub));
            }
        }
    }

    /** The column names of a table of the schema. */
    static List<String> columns(String table) {
        String create = Arrays.stream(SCHEMA).filter(sql -> sql.split(" ")[2].equals(table)).findFirst().orElseThrow();
        return Arrays.stream(create.substring(create.indexOf('(') + 1, create.length() - 1).split(", "))
                .map(col -> col.split(" ")[0]).collect(Collectors.toList());
    }

    /** The SQL lines taking a database from version from to version to (one statement per line). */
    static String diffSql(List<Row> rows, int from, int to) {
        StringBuilder sql = new StringBuilder();
        for (Row row : rows) {
            if (row.version > from && row.version <= to) {
                List<String> columns = columns(row.table).stream().filter(row.values::containsKey).collect(Collectors.toList());
                sql.append("INSERT OR REPLACE INTO ").append(row.table).append(" (").append(String.join(", ", columns))
                        .append(") VALUES (").append(columns.stream().map(col -> literal(row.values.get(col))).collect(Collectors.joining(", ")))
                        .append(");\n");
            }
        }
        return sql.toString();
    }

    static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        return "'" + v.toString().replace("'", "''").replace('\n', ' ').replace('\r', ' ') + "'";
    }

    // ---- a SQLite file (format 3, one table b-tree per table, no indexes) ----

    /** The whole database at a version: the schema and every row the versions up to it brought. */
    static byte[] sqlite(List<Row> rows, int version) {
        List<byte[]> pages = new ArrayList<>();
        pages.add(null);
        List<List<Object>> master = new ArrayList<>();
        for (String create : SCHEMA) {
            String table = create.split(" ")[2];
            List<String> columns = columns(table);
            List<long[]> keys = new ArrayList<>();
            List<byte[]> cells = new ArrayList<>();
            rows.stream().filter(row -> row.table.equals(table) && row.version <= version)
                    .sorted((a, b) -> Long.compare(((Number) a.values.get("id")).longValue(), ((Number) b.values.get("id")).longValue()))
                    .forEach(row -> {
                        long rowid = ((Number) row.values.get("id")).longValue();
                        List<Object> values = new ArrayList<>();
                        for (String col : columns) {
                            values.add(col.equals("id") ? null : row.values.get(col));
                        }
                        keys.add(new long[]{rowid});
                        cells.add(leafCell(rowid, record(values)));
                    });
            int root = table(pages, keys, cells);
            master.add(Arrays.asList("table", table, table, (long) root, create));
        }
        List<byte[]> masterCells = new ArrayList<>();
        for (int i = 0; i < master.size(); i++) {
            masterCells.add(leafCell(i + 1, record(master.get(i))));
        }
        byte[] first = leafPage(masterCells, 100);
        if (first == null) {
            throw new IllegalStateException("schema does not fit the first page");
        }
        ByteBuffer header = ByteBuffer.wrap(first);
        header.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
        // Fixed header fields: the page size, file format versions 1 and 1 (legacy journal), no
        // reserved bytes, then the payload fractions 64, 32 and 32 that the SQLite format
        // requires.
        header.putShort((short) PAGE).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 64).put((byte) 32).put((byte) 32);
        // The change counter is 1, followed by the page count and an empty freelist. Schema cookie
        // 1 and schema format 4 come next, then no cache size and no auto-vacuum root. Text
        // encoding 1 is UTF-8, which record() uses for all text.
        header.putInt(1).putInt(pages.size()).putInt(0).putInt(0).putInt(1).putInt(4).putInt(0).putInt(0).putInt(1);
        header.position(92);
        header.putInt(1).putInt(3045000);
        pages.set(0, first);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pages.forEach(out::writeBytes);
        return out.toByteArray();
    }

    /** Adds the pages of one table and returns its root page number. */
    static int table(List<byte[]> pages, List<long[]> keys, List<byte[]> cells) {
        byte[] single = leafPage(cells, 0);
        if (single != null) {
            pages.add(single);
            return pages.size();
        }
        pages.add(null);
        int root = pages.size();
        List<Integer> children = new ArrayList<>();
        List<Long> maxKeys = new ArrayList<>();
        int from = 0;
        while (from < cells.size()) {
            int to = from + 1;
            // Children are packed greedily. Each leaf takes cells while the next one still fits,
            // and the interior key for a child is the largest rowid it holds. This is why the
            // cells must arrive sorted by rowid.
            while (to < cells.size() && fits(cells.subList(from, to + 1), 0)) {
                to++;
            }
            pages.add(leafPage(cells.subList(from, to), 0));
            children.add(pages.size());
            maxKeys.add(keys.get(to - 1)[0]);
            from = to;
        }
        byte[] page = new byte[PAGE];
        ByteBuffer b = ByteBuffer.wrap(page);
        int end = PAGE;
        List<Integer> pointers = new ArrayList<>();
        for (int i = 0; i + 1 < children.size(); i++) {
            byte[] key = varint(maxKeys.get(i));
            end -= 4 + key.length;
            ByteBuffer.wrap(page, end, 4 + key.length).putInt(children.get(i)).put(key);
            pointers.add(end);
        }
        b.put((byte) 0x05).putShort((short) 0).putShort((short) pointers.size()).putShort((short) end).put((byte) 0)
                .putInt(children.get(children.size() - 1));
        pointers.forEach(p -> b.putShort((short) (int) p));
        pages.set(root - 1, page);
        return root;
    }

    /** A leaf page holding the cells, or null when they do not fit. */
    static boolean fits(List<byte[]> cells, int offset) {
        int size = offset + 8 + 2 * cells.size();
        for (byte[] cell : cells) {
            size += cell.length;
        }
        return size <= PAGE;
    }

    static byte[] leafPage(List<byte[]> cells, int offset) {
        if (!fits(cells, offset)) {
            return null;
        }
        byte[] page = new byte[PAGE];
        int end = PAGE;
        ByteBuffer b = ByteBuffer.wrap(page);
        b.position(offset + 8);
        for (byte[] cell : cells) {
            end -= cell.length;
            System.arraycopy(cell, 0, page, end, cell.length);
            b.putShort((short) end);
        }
        b.position(offset);
        b.put((byte) 0x0D).putShort((short) 0).putShort((short) cells.size()).putShort((short) end).put((byte) 0);
        return page;
    }

    static byte[] leafCell(long rowid, byte[] payload) {
        // SQLite keeps a table-leaf payload of up to the usable page size minus 35 bytes inside
        // the page and spills anything larger to overflow pages. This writer has no overflow
        // pages, so a larger row throws instead. With 16384-byte pages, that allows 16349 bytes.
        if (payload.length > PAGE - 35) {
            throw new IllegalStateException("row too large for a page: " + payload.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(varint(payload.length));
        out.writeBytes(varint(rowid));
        out.writeBytes(payload);
        return out.toByteArray();
    }

    static byte[] record(List<Object> values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v == null) {
                types.writeBytes(varint(0));
            } else if (v instanceof Double || v instanceof Float) {
                types.writeBytes(varint(7));
                body.writeBytes(ByteBuffer.allocate(8).putDouble(((Number) v).doubleValue()).array());
            } else if (v instanceof Number || v instanceof Boolean) {
                long n = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue();
                // SQLite integer serial types also include 3-byte and 6-byte widths. This writer
                // uses only 0, 1, 2, 4 and 8 bytes, which is valid but less compact. The values 0
                // and 1 take serial types 8 and 9 and no body bytes at all. For example, 300 fits
                // in a short, so it takes type 2 and two bytes.
                int bytes = n == 0 || n == 1 ? 0 : n == (byte) n ? 1 : n == (short) n ? 2 : n == (int) n ? 4 : 8;
                types.writeBytes(varint(bytes == 0 ? 8 + n : bytes == 8 ? 6 : bytes == 4 ? 4 : bytes));
                byte[] all = ByteBuffer.allocate(8).putLong(n).array();
                body.write(all, 8 - bytes, bytes);
            } else {
                byte[] text = v.toString().getBytes(StandardCharsets.UTF_8);
                types.writeBytes(varint(text.length * 2L + 13));
                body.writeBytes(text);
            }
        }
        int headerSize = types.size() + 1;
        // The header length counts its own varint. When types plus one byte reaches 128, the
        // length varint grows to two bytes, and the size is worked out again with that longer
        // prefix.
        if (varint(headerSize).length > 1) {
            headerSize = types.size() + varint(types.size() + 2).length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(varint(headerSize));
        out.writeBytes(types.toByteArray());
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /**
     * The value is written as big-endian 7-bit groups with the high bit set on all but the last.
     * For values below 2^56 this matches SQLite's varint. SQLite's ninth byte carries a full 8
     * bits, which this encoding never produces. For example, 300 is written as 0x82 0x2C.
     */
    static byte[] varint(long v) {
        byte[] groups = new byte[9];
        int n = 0;
        do {
            groups[n++] = (byte) (v & 0x7f);
            v >>>= 7;
        } while (v != 0);
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (groups[n - 1 - i] | (i < n - 1 ? 0x80 : 0));
        }
        return out;
    }

    // ---- streams, subtitles and images ----

    /** The media files: movie and episode videos, subtitles and live playlists and segments; null when unknown. */
    byte[] media(String name, String base) {
        String[] parts = name.split("/");
        if (parts.length != 2) {
            return null;
        }
        String file = parts[1];
        if (parts[0].equals("live")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("channel_(\\d+)(?:_(\\d+)\\.ts|\\.m3u8)").matcher(file);
            if (!m.matches() || !c.channels.containsKey(Integer.parseInt(m.group(1)))) {
                return null;
            }
            // Live channels form a moving window in 6-second steps taken from the wall clock. The
            // playlist lists three segments starting at the current step. Any segment number up to
            // three steps ahead is served, and every one gets the same segment() bytes.
            long sequence = System.currentTimeMillis() / 6000;
            if (m.group(2) != null) {
                return Long.parseLong(m.group(2)) <= sequence + 3 ? segment() : null;
            }
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
            for (long seq = sequence; seq < sequence + 3; seq++) {
                list.append("#EXTINF:6.0,\n").append(base).append("file/live/channel_").append(m.group(1)).append('_').append(seq).append(".ts\n");
            }
            return list.toString().getBytes(StandardCharsets.UTF_8);
        }
        int id;
        try {
            id = Integer.parseInt(file.replaceAll("^(movie_|episode_)?(\\d+).*$", "$2"));
        } catch (NumberFormatException e) {
            return null;
        }
        Catalog.Episode episode = c.episodes.get(id);
        JsonObject title = c.titles.get(episode != null ? episode.seriesId : id);
        if (title == null || (episode == null && Catalog.type(title) == 3)) {
            return null;
        }
        if (parts[0].equals("media")) {
            for (String quality : Catalog.strings(title.getAsJsonArray("qualities"))) {
                if (name.equals(c.media(id, quality))) {
                    int minutes = episode != null ? episode.runtime : title.get("runtime").getAsInt();
                    JsonObject codes = c.data.getAsJsonObject("config").getAsJsonObject("audio_language");
                    List<String[]> tracks = new ArrayList<>();
                    tracks.add(new String[]{"vide", "und"});
                    Catalog.strings(title.getAsJsonArray("audios")).forEach(a -> tracks.add(new String[]{"soun", a}));
                    Catalog.strings(title.getAsJsonArray("subtitles")).forEach(n -> tracks.add(new String[]{"subt", codes.keySet().stream()
                            .filter(k -> codes.get(k).getAsString().equalsIgnoreCase(n)).findFirst().orElse("und")}));
                    return mp4(minutes * 60_000, Integer.parseInt(quality.replace("P", "")), tracks);
                }
            }
            return null;
        }
        if (parts[0].equals("subtitles") && file.endsWith(".srt")) {
            String lang = file.substring(file.indexOf('_') + 1, file.indexOf('.'));
            boolean ai = file.endsWith(".ai.srt");
            if (ai ? c.tasks.values().stream().noneMatch(t -> name.equals(Catalog.translated(t)) && c.progress(t) >= 100)
                    : Catalog.strings(title.getAsJsonArray("subtitles")).stream().noneMatch(n -> n.equalsIgnoreCase(lang))) {
                return null;
            }
            List<String> lines = new ArrayList<>();
            lines.add(Catalog.loc(title, "title", "en") + (episode != null ? " - " + episode.name : ""));
            lines.addAll(Arrays.asList(title.get("description").getAsString().split("(?<=[.!?]) ")));
            StringBuilder srt = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                // Cue i runs from 2+6i seconds to 6+6i seconds and a half. For example, the second
                // line shows from 00:00:08,000 to 00:00:12,500. AI subtitles put the language code
                // in brackets before each line.
                srt.append(i + 1).append('\n').append(String.format("00:00:%02d,000 --> 00:00:%02d,500", 2 + i * 6, 6 + i * 6)).append('\n')
                        .append(ai ? "[" + lang + "] " : "").append(lines.get(i)).append("\n\n");
            }
            return srt.toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * A minimal MP4 (no samples): ftyp, then moov with mvhd (the length in ms) and one trak per track {handler, language}:
     * tkhd (the picture size for video, 16:9 at the height), mdhd (the ISO 639-2 language) and hdlr (vide, soun, subt).
     */
    static byte[] mp4(int ms, int height, List<String[]> tracks) {
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, ms).putInt(20, 0x10000).putShort(24, (short) 0x100)
                .putInt(36, 0x10000).putInt(52, 0x10000).putInt(68, 0x40000000).putInt(96, tracks.size() + 1);
        List<byte[]> moov = new ArrayList<>(List.of(box("mvhd", mvhd.array())));
        for (int i = 0; i < tracks.size(); i++) {
            boolean video = tracks.get(i)[0].equals("vide");
            String lang = tracks.get(i)[1];
            ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(0, 3).putInt(12, i + 1).putInt(20, ms).putShort(36, (short) (video ? 0 : 0x100))
                    .putInt(40, 0x10000).putInt(56, 0x10000).putInt(72, 0x40000000)
                    .putInt(76, video ? height * 16 / 9 << 16 : 0).putInt(80, video ? height << 16 : 0);
            ByteBuffer mdhd = ByteBuffer.allocate(24).putInt(12, 1000).putInt(16, ms)
                    .putShort(20, (short) ((lang.charAt(0) - 0x60) << 10 | (lang.charAt(1) - 0x60) << 5 | (lang.charAt(2) - 0x60)));
            ByteBuffer hdlr = ByteBuffer.allocate(25).put(8, tracks.get(i)[0].getBytes(StandardCharsets.US_ASCII));
            moov.add(box("trak", box("tkhd", tkhd.array()), box("mdia", box("mdhd", mdhd.array()), box("hdlr", hdlr.array()))));
        }
        byte[] ftyp = ByteBuffer.allocate(20).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(512)
                .put("isomiso2mp41".getBytes(StandardCharsets.US_ASCII)).array();
        return concat(box("ftyp", ftyp), box("moov", moov.toArray(new byte[0][])));
    }

    static byte[] box(String type, byte[]... content) {
        byte[] body = concat(content);
        return concat(ByteBuffer.allocate(8).putInt(8 + body.length).put(type.getBytes(StandardCharsets.US_ASCII)).array(), body);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /** A stand-in transport stream segment (null packets). */
    static byte[] segment() {
        byte[] ts = new byte[188 * 4];
        Arrays.fill(ts, (byte) 0xFF);
        for (int p = 0; p < 4; p++) {
            ts[p * 188] = 0x47;
            ts[p * 188 + 1] = 0x1F;
            ts[p * 188 + 3] = 0x10;
        }
        return ts;
    }

    /** An image (jpg or png by its extension): a tile in a colour of the name, or a module pattern for qr_ plan codes. */
    static byte[] image(String name) throws IOException {
        String kind = name.replaceAll("^([a-z]+)_\\d*[a-z0-9]*(_([a-z]+))?\\..*$", "$1$2");
        int[] size = kind.equals("movie") || kind.equals("series") ? new int[]{200, 300}
                : kind.endsWith("_backdrop") || kind.endsWith("_wide") ? new int[]{480, 270}
                : kind.equals("episode") ? new int[]{320, 180} : kind.endsWith("_logo") ? new int[]{300, 100}
                : kind.equals("qr") ? new int[]{164, 164} : new int[]{128, 128};
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The random source is seeded by the name's hash, so the same name always yields the same
        // colour or QR pattern.
        Random random = new Random(name.hashCode());
        if (kind.equals("qr")) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size[0], size[1]);
            g.setColor(Color.BLACK);
            for (int y = 0; y < 41; y++) {
                for (int x = 0; x < 41; x++) {
                    int fx = x % 34;
                    int fy = y % 34;
                    // Finder squares sit in three corners of a 41-module grid, at 0 to 6 and 34 to
                    // 40 on each axis. All other modules are random, so the pattern is not a
                    // decodable QR code.
                    boolean finder = (x < 7 || x > 33) && y < 7 || x < 7 && y > 33;
                    if (finder ? fx == 0 || fx == 6 || fy == 0 || fy == 6 || (fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4) : random.nextBoolean()) {
                        g.fillRect(x * 4, y * 4, 4, 4);
                    }
                }
            }
        } else {
            g.setColor(Color.getHSBColor(random.nextFloat(), 0.5f, 0.7f));
            g.fillRect(0, 0, size[0], size[1]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.toLowerCase().matches(".*\\.jpe?g$") ? "jpg" : "png", out);
        return out.toByteArray();
    }
}
