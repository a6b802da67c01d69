/*
 * Replacement for the outside servers the suite calls and that can't be had here. A small HTTP
 * server on 127.0.0.1 that answers from the data files under stubs/server/data, using the
 * request's own parameters. The code is pointed at it by the system property that each caller
 * reads (see the README).
 *
 *   POST /api/subapi.php (filehash, pathinfo): the subtitle search. The files kept in
 *   data/shooter/<filehash, with ';' as '-'>/ are sent back in the binary reply the player reads:
 *   byte count of matches, then per match int length, int descLen, desc, int length,
 *   byte file count, and per file int length, int extLen, ext, int dataLen, data.
 *   A hash with no folder gets the single byte -1.
 *
 *   GET /iptv/api/box/newWeatherinfo.json?city=: the weather of data/weather/<name>.json, and
 *   GET /iptv/api/box/pm25.json?city=&ip=: the PM data of data/pm25/<name>.json, where <name> is
 *   the most precise part of the place ("province_city_county") that has a file; 404 otherwise.
 *   GET /iptv/api/box/pm25/allcitydata.json: the cities with PM data.
 *   GET /iptv/api/box/citydataver and /iptv/api/box/allcitydata: the version and the whole of
 *   data/citydata.json, the province, city and county names.
 *
 *   The launcher's requests, from data/launcher (in its files "{server}" stands for this server's
 *   address, "{today}" for today's date and "{resolution}" for the resolution asked about):
 *   GET /iptv/api/live/playlist/channellist.json: the channel list, channellist.json.
 *   GET /iptv/api/live/programs.json?url=: a channel's guide, programs/<last part of url>.json.
 *   GET /v1/playbill/wholeday/1014/<channelId>: a channel's day, playbill/<channelId>.json.
 *   GET /iptv/api/box/leso2recommend/new.json?card_id=: ranking/<card_id>.json; with uid= (a
 *   user's list, whatever card it names): ranking/youlike.json.
 *   GET /iptv/api/appdeskicon/getAppDeskIcons.json?resolution=: the app-icon list, appicons.json.
 *   GET /iptv/api/box/getPadPlayUrlList.json: the play-URL whitelist, playurllist.json.
 *   GET /iplookup/iplookup.php: where this box is, iplookup.json.
 *   GET /special/time: the clock, in the reply's Date header.
 *   GET /icons/<name>: the image icons/<name>.
 *   /api/log/... and /debug/...: the usage reports; each is answered 200 and kept, with its path,
 *   query and body, for reports() to read.
 *   GET /iptv/api/apk/getUpgradeProfile.json?package=&version=: the upgrade offered to that
 *   version of the package, upgrade/<package>-<version>.json, or else to any version of it,
 *   upgrade/<package>.json; GET /apk/<name>: the package file apk/<name>.
 *   GET /cbase/q?sk=mms_<origin>_<type>_<id>: a video's detail, detail/<id>.json; GET
 *   /cbase/q/website?sk=<origin>_a_<aid>_<site>: its episodes by site, episodes/<aid>.json.
 *   GET /parse-le.php?url=&format=&key=: the play addresses of a page, the member of flvcd.json
 *   named by url (or the refusal it holds); NOT_SUPPORT_URL for any other page. The addresses it
 *   gives name /video/ on this server, which keeps no video: the tests' player takes them as given.
 *   The rank-list library's store API, from data/store: GET /api/ranklist?page=&size=: the rank
 *   lists of ranklists.json, ten a page, each with its first size apps, as {"entity":[..]};
 *   GET /api/update?versionCode=: the store's newest version, update.json, as {"entity":{..}};
 *   GET /store/<name>: the store's package file.
 *   GET or POST /iptv/api/box/ns/<fields>.json (wd, ps): the search; the videos of search.json whose name
 *   holds the key, at most ps of them, as {"status":1,"data_list":[..]}.
 */
package com.renmetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    private final HttpServer server;
    private final File data;

    /** Starts the server on a free port of 127.0.0.1, answering from the data folder. */
    public StubServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/subapi.php", this::subtitles);
        server.createContext("/iptv/api/box/newWeatherinfo.json", e -> place(e, "weather"));
        server.createContext("/iptv/api/box/pm25.json", e -> place(e, "pm25"));
        server.createContext("/iptv/api/box/pm25/allcitydata.json", e -> file(e, new File(data, "pm25/allcitydata.json")));
        server.createContext("/iptv/api/box/citydataver", this::cityDataVersion);
        server.createContext("/iptv/api/box/allcitydata", e -> file(e, new File(data, "citydata.json")));
        server.createContext("/iptv/api/live/playlist/channellist.json", e -> launcher(e, "channellist.json"));
        server.createContext("/iptv/api/live/programs.json", e -> {
            String url = query(e).getOrDefault("url", "");
            launcher(e, "programs/" + url.substring(url.lastIndexOf('/') + 1) + ".json");
        });
        server.createContext("/v1/playbill/wholeday/1014/", e -> {
            String path = e.getRequestURI().getPath();
            launcher(e, "playbill/" + path.substring(path.lastIndexOf('/') + 1) + ".json");
        });
        server.createContext("/iptv/api/box/leso2recommend/new.json", e -> {
            Map<String, String> q = query(e);
            launcher(e, "ranking/" + (q.containsKey("uid") ? "youlike" : q.get("card_id")) + ".json");
        });
        server.createContext("/iptv/api/appdeskicon/getAppDeskIcons.json", e -> launcher(e, "appicons.json"));
        server.createContext("/iptv/api/box/getPadPlayUrlList.json", e -> launcher(e, "playurllist.json"));
        server.createContext("/iplookup/iplookup.php", e -> launcher(e, "iplookup.json"));
        server.createContext("/special/time", e -> send(e, 200, new byte[0]));
        server.createContext("/iptv/api/box/ns/", this::search);
        server.createContext("/cbase/q", e -> {
            String sk = query(e).getOrDefault("sk", "");
            launcher(e, "detail/" + sk.substring(sk.lastIndexOf('_') + 1) + ".json");
        });
        server.createContext("/cbase/q/website", e -> {
            String[] sk = query(e).getOrDefault("sk", "").split("_");
            launcher(e, "episodes/" + (sk.length > 2 ? sk[2] : "") + ".json");
        });
        server.createContext("/parse-le.php", this::parse);
        server.createContext("/api/log/", this::report);
        server.createContext("/debug/", this::report);
        server.createContext("/iptv/api/apk/getUpgradeProfile.json", e -> {
            Map<String, String> q = query(e);
            String name = "upgrade/" + q.getOrDefault("package", "");
            boolean forVersion = new File(data, "launcher/" + name + "-" + q.get("version") + ".json").isFile();
            launcher(e, name + (forVersion ? "-" + q.get("version") : "") + ".json");
        });
        server.createContext("/apk/", e -> fileIn(e, "launcher/apk"));
        server.createContext("/api/ranklist", this::rankLists);
        server.createContext("/api/update", e -> send(e, 200, ("{\"entity\":" + text("store/update.json") + "}")
                .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/store/", e -> fileIn(e, "store"));
        server.createContext("/icons/", e -> fileIn(e, "launcher/icons"));
        server.start();
    }

    /** The address to give the code, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://" + host();
    }

    /** The host and port alone, e.g. "127.0.0.1:40123". */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        return form(new java.io.ByteArrayInputStream((raw == null ? "" : raw).getBytes(StandardCharsets.UTF_8)));
    }

    private void place(HttpExchange exchange, String folder) throws IOException {
        String[] parts = query(exchange).getOrDefault("city", "").split("_");
        for (int i = parts.length - 1; i >= 0; i--) {
            File file = new File(data, folder + "/" + parts[i] + ".json");
            if (!parts[i].isEmpty() && file.isFile()) {
                file(exchange, file);
                return;
            }
        }
        send(exchange, 404, new byte[0]);
    }

    private final java.util.List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The reports received so far, each "path?query body". */
    public java.util.List<String> reports() {
        return reports;
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        reports.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery() + " " + body);
        send(exchange, 200, "{\"status\":1}".getBytes(StandardCharsets.UTF_8));
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(exchange);
        form.putAll(form(exchange.getRequestBody()));
        String key = form.getOrDefault("wd", "").toLowerCase(java.util.Locale.ROOT);
        int max = Integer.parseInt(form.getOrDefault("ps", "30"));
        String all = text("launcher/search.json");
        com.google.gson.JsonArray found = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement item : com.google.gson.JsonParser.parseString(all).getAsJsonArray()) {
            String name = item.getAsJsonObject().get("name").getAsString().toLowerCase(java.util.Locale.ROOT);
            if (found.size() < max && !key.isEmpty() && name.contains(key)) {
                found.add(item);
            }
        }
        com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
        reply.addProperty("status", 1);
        reply.add("data_list", found);
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void parse(HttpExchange exchange) throws IOException {
        String all = text("launcher/flvcd.json");
        com.google.gson.JsonElement found = com.google.gson.JsonParser.parseString(all).getAsJsonObject()
                .get(query(exchange).getOrDefault("url", ""));
        String reply = found != null ? found.toString()
                : "{\"error\":1,\"code\":\"NOT_SUPPORT_URL\",\"description\":\"unknown page\"}";
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Page "page" of the store's rank lists, ten a page, each with its first "size" apps. */
    private void rankLists(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        int size = Integer.parseInt(q.getOrDefault("size", "3"));
        com.google.gson.JsonArray all = com.google.gson.JsonParser.parseString(text("store/ranklists.json")).getAsJsonArray();
        com.google.gson.JsonArray lists = new com.google.gson.JsonArray();
        for (int i = page * 10; i < Math.min(all.size(), page * 10 + 10); i++) {
            com.google.gson.JsonObject list = all.get(i).getAsJsonObject();
            com.google.gson.JsonArray apps = list.getAsJsonObject("apps").getAsJsonArray("context");
            while (apps.size() > size) {
                apps.remove(apps.size() - 1);
            }
            lists.add(list);
        }
        com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
        reply.add("entity", lists);
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A file of data/launcher with its placeholders filled in; 404 when there is none. */
    private void launcher(HttpExchange exchange, String name) throws IOException {
        File file = new File(data, "launcher/" + name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String text = text("launcher/" + name)
                .replace("{today}", java.time.LocalDate.now(java.time.ZoneId.of("GMT+8")).toString())
                .replace("{resolution}", query(exchange).getOrDefault("resolution", ""));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** A data file's text with "{server}" standing for this server's address. */
    private String text(String path) throws IOException {
        return new String(Files.readAllBytes(new File(data, path).toPath()), StandardCharsets.UTF_8).replace("{server}", url());
    }

    /** The file of the folder (below data) that the request's last path part names; 404 when there is none. */
    private void fileIn(HttpExchange exchange, String folder) throws IOException {
        File file = new File(data, folder + "/" + new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            file(exchange, file);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void cityDataVersion(HttpExchange exchange) throws IOException {
        String all = new String(Files.readAllBytes(new File(data, "citydata.json").toPath()), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"ver\"\\s*:\\s*\"(\\d+)\"").matcher(all);
        send(exchange, 200, (m.find() ? "{\"ver\":\"" + m.group(1) + "\"}" : "{}").getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void subtitles(HttpExchange exchange) throws IOException {
        String hash = form(exchange.getRequestBody()).getOrDefault("filehash", "");
        File[] files = new File(data, "shooter/" + hash.replace(';', '-')).listFiles();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        if (hash.isEmpty() || files == null || files.length == 0) {
            out.writeByte(-1);
        } else {
            Arrays.sort(files);
            ByteArrayOutputStream fileBlock = new ByteArrayOutputStream();
            DataOutputStream fileOut = new DataOutputStream(fileBlock);
            fileOut.writeByte(files.length);
            for (File file : files) {
                String name = file.getName();
                byte[] ext = name.substring(name.lastIndexOf('.') + 1).getBytes(StandardCharsets.UTF_8);
                byte[] content = Files.readAllBytes(file.toPath());
                fileOut.writeInt(12 + ext.length + content.length);
                fileOut.writeInt(ext.length);
                fileOut.write(ext);
                fileOut.writeInt(content.length);
                fileOut.write(content);
            }
            byte[] desc = hash.getBytes(StandardCharsets.UTF_8);
            out.writeByte(1);
            out.writeInt(8 + desc.length + 4 + fileBlock.size());
            out.writeInt(desc.length);
            out.write(desc);
            out.writeInt(fileBlock.size());
            out.write(fileBlock.toByteArray());
        }
        send(exchange, 200, reply.toByteArray());
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
