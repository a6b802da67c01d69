/*
 * Replacement for a DLNA media server on the local network (Debian's minidlna answers the search
 * only on its multicast group, which the tests must not use). It serves a folder's files, on
 * 127.0.0.1 alone:
 *
 *   UDP 127.0.0.1:1900: an SSDP M-SEARCH for a MediaServer (or ssdp:all) is answered with the
 *   description's LOCATION.
 *   GET /desc.xml: the device description (MediaServer:1, the friendly name, a UDN and the
 *   ContentDirectory service whose control URL is /ctl).
 *   POST /ctl: ContentDirectory Browse (BrowseDirectChildren): the DIDL-Lite of the children of
 *   ObjectID, "0" being the folder and any other id the path below it; folders are containers,
 *   files items by their extension with a res URL under /media/.
 *   GET /media/<path>: the file.
 */
package com.renmetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServer {

    private static final String TYPE = "urn:schemas-upnp-org:device:MediaServer:1";

    private final File folder;
    private final String name;
    private final HttpServer http;
    private final DatagramSocket ssdp;

    public MediaServer(File folder, String name) throws IOException {
        this.folder = folder;
        this.name = name;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/desc.xml", this::description);
        http.createContext("/ctl", this::browse);
        http.createContext("/media/", e -> {
            File file = file(URLDecoder.decode(e.getRequestURI().getRawPath().substring("/media/".length()), "UTF-8"));
            if (file != null && file.isFile()) {
                StubServer.send(e, 200, Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(e, 404, new byte[0]);
            }
        });
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
        Thread answer = new Thread(this::answerSearches, "ssdp");
        answer.setDaemon(true);
        answer.start();
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                ssdp.receive(query);
                String text = new String(query.getData(), 0, query.getLength(), StandardCharsets.US_ASCII);
                if (text.startsWith("M-SEARCH") && (text.contains(TYPE) || text.contains("ssdp:all"))) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base()
                            + "/desc.xml\r\nST: " + TYPE + "\r\nUSN: uuid:" + uuid() + "::" + TYPE + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private String uuid() {
        return java.util.UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private void description(HttpExchange exchange) throws IOException {
        String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device><deviceType>" + TYPE + "</deviceType><friendlyName>"
                + escape(name) + "</friendlyName><UDN>uuid:" + uuid() + "</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><controlURL>/ctl</controlURL>"
                + "</service></serviceList></device></root>";
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        StubServer.send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The file at this path below the folder, or null when the path leaves it. */
    private File file(String path) {
        File file = "0".equals(path) ? folder : new File(folder, path);
        try {
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void browse(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only ObjectID is read. BrowseFlag, StartingIndex and RequestedCount are ignored, so
        // every call lists all the children at once as BrowseDirectChildren would. The
        // ContentDirectory service instead honours paging and answers BrowseMetadata with the
        // object itself.
        Matcher m = Pattern.compile("<ObjectID>(.*?)</ObjectID>").matcher(body);
        String id = m.find() ? unescape(m.group(1)) : "0";
        File dir = file(id);
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            StubServer.send(exchange, 500, new byte[0]);
            return;
        }
        Arrays.sort(children);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (File child : children) {
            String childId = ("0".equals(id) ? "" : id + "/") + child.getName();
            String head = " id=\"" + escape(childId) + "\" parentID=\"" + escape(id) + "\" restricted=\"1\"";
            if (child.isDirectory()) {
                String[] inside = child.list();
                didl.append("<container").append(head).append(" childCount=\"").append(inside == null ? 0 : inside.length)
                        .append("\"><dc:title>").append(escape(child.getName()))
                        .append("</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>");
            } else {
                String mime = mime(child.getName());
                StringBuilder url = new StringBuilder(base()).append("/media");
                for (String part : childId.split("/")) {
                    url.append('/').append(java.net.URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
                }
                didl.append("<item").append(head).append("><dc:title>").append(escape(child.getName()))
                        .append("</dc:title><upnp:class>").append(upnpClass(mime)).append("</upnp:class><res protocolInfo=\"http-get:*:")
                        .append(mime).append(":*\" size=\"").append(child.length()).append("\">").append(escape(url.toString()))
                        .append("</res></item>");
            }
        }
        didl.append("</DIDL-Lite>");
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
                + escape(didl.toString()) + "</Result><NumberReturned>" + children.length + "</NumberReturned><TotalMatches>"
                + children.length + "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse></s:Body></s:Envelope>";
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        StubServer.send(exchange, 200, soap.getBytes(StandardCharsets.UTF_8));
    }

    private static String mime(String name) {
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        if (type == null && name.endsWith(".mp4")) {
            type = "video/mp4";
        }
        return type == null ? "application/octet-stream" : type;
    }

    private static String upnpClass(String mime) {
        if (mime.startsWith("video/")) {
            return "object.item.videoItem";
        } else if (mime.startsWith("audio/")) {
            return "object.item.audioItem.musicTrack";
        } else if (mime.startsWith("image/")) {
            return "object.item.imageItem.photo";
        }
        return "object.item";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }
}
