/*
 * Replacement for the cloud disk's API and its uploader, which can't be had here: an HTTPS server
 * on 127.0.0.1 (a certificate for 127.0.0.1 made with the JDK's keytool; sslContext() trusts it)
 * holding, in memory, the files of a folder as the user's "home", a recycle bin and what is
 * uploaded. Every API call must carry the user's token (sso_tk); another token gets errno 1014.
 *
 *   GET ledisk/rlist/index: the root, "home" and "recycle", with the space used.
 *   GET ledisk/list/index?type=1|-1: the files of home (1) or of the recycle bin (-1).
 *   GET ledisk/delete/index?fid: moves the file to the recycle bin; restore/index?fid brings it
 *   back; clean/cleanall empties the bin and clean/index?fid removes one file from it.
 *   GET ledisk/upload/index?fname: a token and the uploader's address for that file.
 *   POST ledisk/download/index (fid, sso_tk): the file's address, /files/<fid>.
 *   GET /files/<fid>: the file.
 *   GET uss/query?token&filename&size&chip[&chipsize]: the chips to send (one chip, or chips of
 *   chipsize) and their address; POST that address with &chip&fstart&fstop: the chip's bytes; the
 *   reply gives the progress, and the file joins home when the last chip is in.
 */
package com.renmetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudServer {

    /** A file of the disk: its bytes, where it is and where it was before the bin. */
    static class Entry {
        final String fid;
        final String name;
        final byte[] data;
        boolean recycled;

        Entry(String fid, String name, byte[] data) {
            this.fid = fid;
            this.name = name;
            this.data = data;
        }
    }

    /** An upload under way: its name and the chips received. */
    static class Pending {
        final String name;
        byte[] data;
        long chipSize;
        final List<Integer> missing = new ArrayList<>();

        Pending(String name) {
            this.name = name;
        }
    }

    private final String token;
    private final Map<String, Entry> files = new LinkedHashMap<>();
    private final Map<String, Pending> uploads = new LinkedHashMap<>();
    private final HttpsServer server;
    private final SSLContext ssl;
    private int nextId = 1;

    /** Serves the files of the folder to the user whose token this is. */
    public CloudServer(File folder, String token) throws Exception {
        this.token = token;
        File[] names = folder.listFiles();
        java.util.Arrays.sort(names);
        for (File f : names) {
            add(f.getName(), Files.readAllBytes(f.toPath()));
        }
        ssl = sslContext(Files.createTempDirectory("cloud").toFile());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The host and port, e.g. "127.0.0.1:40123", for persist.letv.cloudAlbumUrl. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Trusts this server's certificate. */
    public SSLContext sslContext() {
        return ssl;
    }

    /** The names in home, or in the recycle bin. */
    public synchronized List<String> names(boolean recycled) {
        List<String> names = new ArrayList<>();
        for (Entry e : files.values()) {
            if (e.recycled == recycled) {
                names.add(e.name);
            }
        }
        return names;
    }

    public synchronized byte[] content(String name) {
        for (Entry e : files.values()) {
            if (e.name.equals(name) && !e.recycled) {
                return e.data;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private Entry add(String name, byte[] data) {
        Entry e = new Entry("f" + nextId++, name, data);
        files.put(e.fid, e);
        return e;
    }

    private static SSLContext sslContext(File dir) throws Exception {
        File store = new File(dir, "cloud.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        keytool.waitFor();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        // The JDK's own TLS, whatever provider the test environment puts first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(exchange);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/ledisk/")) {
            q.putAll(StubServer.form(new java.io.ByteArrayInputStream(body)));
        }
        if (path.startsWith("/files/")) {
            Entry e = files.get(path.substring("/files/".length()));
            StubServer.send(exchange, e == null ? 404 : 200, e == null ? new byte[0] : e.data);
            return;
        }
        if (path.startsWith("/uss/")) {
            reply(exchange, uploader(path, q, body));
            return;
        }
        if (!token.equals(q.get("sso_tk"))) {
            reply(exchange, "{\"res\":\"err\",\"errno\":\"1014\",\"errmsg\":\"not logged in\"}");
            return;
        }
        String base = "https://" + host();
        Entry e = files.get(q.getOrDefault("fid", ""));
        switch (path) {
            case "/ledisk/rlist/index":
                long used = 0;
                for (Entry f : files.values()) {
                    used += f.data.length;
                }
                reply(exchange, "{\"res\":\"ok\",\"data\":{\"total\":\"2\",\"totalsize\":1073741824,\"used_size\":" + used
                        + ",\"list\":[" + folder("home", names(false).size()) + "," + folder("recycle", names(true).size()) + "]}}");
                return;
            case "/ledisk/list/index":
                boolean bin = "-1".equals(q.get("type"));
                StringBuilder list = new StringBuilder();
                int n = 0;
                for (Entry f : files.values()) {
                    if (f.recycled == bin) {
                        list.append(n++ == 0 ? "" : ",").append("{\"fid\":\"").append(f.fid).append("\",\"fname\":")
                                .append(new com.google.gson.JsonPrimitive(f.name))
                                .append(",\"fsize\":").append(f.data.length).append(",\"category\":\"file\",\"sourceurl\":\"")
                                .append(base).append("/files/").append(f.fid).append(bin ? "\",\"opath\":\"/home" : "")
                                .append("\"}");
                    }
                }
                reply(exchange, "{\"res\":\"ok\",\"data\":{\"total\":\"" + n + "\",\"list\":[" + list + "]}}");
                return;
            case "/ledisk/delete/index":
            case "/ledisk/restore/index":
            case "/ledisk/clean/index":
                if (e == null || e.recycled == path.contains("delete")) {
                    reply(exchange, "{\"res\":\"err\",\"errno\":\"300002\",\"errmsg\":\"no such file\"}");
                    return;
                }
                if (path.contains("clean")) {
                    files.remove(e.fid);
                } else {
                    e.recycled = path.contains("delete");
                }
                reply(exchange, "{\"res\":\"ok\"}");
                return;
            case "/ledisk/clean/cleanall":
                files.values().removeIf(f -> f.recycled);
                reply(exchange, "{\"res\":\"ok\"}");
                return;
            case "/ledisk/upload/index":
                String upload = "t" + nextId++;
                uploads.put(upload, new Pending(q.getOrDefault("fname", "upload")));
                reply(exchange, "{\"res\":\"ok\",\"data\":{\"uploadurl\":\"" + base + "/uss/query\",\"uploadToken\":\"" + upload
                        + "\",\"fid\":\"" + upload + "\",\"appkey\":\"tv\"}}");
                return;
            case "/ledisk/download/index":
                reply(exchange, e == null || e.recycled ? "{\"res\":\"err\",\"errno\":\"300002\",\"errmsg\":\"no such file\"}"
                        : "{\"res\":\"ok\",\"data\":{\"sourceurl\":\"" + base + "/files/" + e.fid + "\"}}");
                return;
            default:
                StubServer.send(exchange, 404, new byte[0]);
        }
    }

    private static String folder(String name, int count) {
        return "{\"fid\":\"" + name + "\",\"fname\":\"" + name + "\",\"fsize\":0,\"category\":\"dir\",\"itemnum\":" + count + "}";
    }

    private String uploader(String path, Map<String, String> q, byte[] body) {
        String id = q.containsKey("token") ? q.get("token") : q.getOrDefault("uploadid", "");
        Pending p = uploads.get(id);
        if (p == null) {
            return "{\"code\":4001,\"msg\":\"unknown upload\"}";
        }
        if (path.equals("/uss/query")) {
            int size = Integer.parseInt(q.getOrDefault("size", "0"));
            p.chipSize = Math.max(1, q.containsKey("chipsize") ? Long.parseLong(q.get("chipsize")) : size);
            p.data = new byte[size];
            p.missing.clear();
            StringBuilder list = new StringBuilder();
            for (int i = 1; i == 1 || (i - 1) * p.chipSize < size; i++) {
                p.missing.add(i);
                list.append(i == 1 ? "" : ",").append(i);
            }
            return "{\"code\":2000,\"result\":{\"upload\":0,\"fileChips\":[" + list + "],\"chipSize\":\"" + p.chipSize
                    + "\",\"totalSize\":\"" + size + "\",\"uploadId\":\"" + id + "\",\"uploadUrl\":\"https://" + host()
                    + "/uss/chip?uploadid=" + id + "\"}}";
        }
        int start = Integer.parseInt(q.get("fstart"));
        int stop = Integer.parseInt(q.get("fstop"));
        System.arraycopy(body, 0, p.data, start, stop - start + 1);
        p.missing.remove(Integer.valueOf(q.get("chip")));
        long received = p.data.length;
        for (int chip : p.missing) {
            received -= Math.min(p.chipSize, p.data.length - (chip - 1) * p.chipSize);
        }
        boolean complete = p.missing.isEmpty();
        if (complete) {
            uploads.remove(id);
            add(p.name, p.data);
        }
        return "{\"code\":2000,\"result\":{\"progress\":\"" + 100 * received / Math.max(1, p.data.length)
                + "\",\"complete\":" + complete + ",\"fileChips\":[" + (complete ? "" : p.missing.get(0))
                + "],\"downloadUrl\":\"https://" + host() + "/files/\"}}";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StubServer.send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }
}
