/*
 * Each request starts a new thread. The thread looks up the selected device through DmpProxy and
 * POSTs a UPnP ContentDirectory Browse SOAP request for one object id to the device's control URL.
 * It then takes the DIDL-Lite text out of the reply's Result element and turns each item or
 * container element into an Item. Any exception inside the try, including one from a null selected
 * device, is logged and leads to null being passed to the callback. An empty folder gives an empty
 * list. The callback runs on the worker thread, so a screen must switch to its own thread before
 * touching views.
 */
package com.renmetor.filemanager.netstorage.proxy;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.renmetor.filemanager.netstorage.network.Item;

import org.cybergarage.upnp.Device;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses the selected DLNA server's content directory on a thread of its own; the callback gets
 * the entries, or null when the request failed.
 */
public class ControlRequestProxy {

    private static final String TAG = "ControlRequestProxy";

    /**
     * Called once per request, on the worker thread.
     */
    public interface ControlRequestCallback {
        void onGetItems(List<Item> items);
    }

    /** The top folder of the selected server. */
    public static Thread syncGetDirectory(Context context, ControlRequestCallback callback) {
        // "0" is the object id the ContentDirectory service reserves for the root container.
        return syncGetItems(context, "0", callback);
    }

    /** The entries of the folder with this id on the selected server. */
    public static Thread syncGetItems(final Context context, final String id,
            final ControlRequestCallback callback) {
        // Each call makes its own thread. Nothing orders the replies, so two browses may answer in
        // either order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The selected device is read when the thread runs, not when the call is made, so
                // a selection change in between takes effect.
                Device device = DmpProxy.getInstance(context).getSelectedDevice();
                List<Item> items = null;
                try {
                    items = browse(device.getContentDirectoryControlURL(), id);
                } catch (Exception e) {
                    Log.w(TAG, "browse " + id + " failed", e);
                }
                // Reached on success and on failure alike; after a failure items is still null.
                callback.onGetItems(items);
            }
        });
        thread.start();
        return thread;
    }

    private static List<Item> browse(String controlUrl, String id) throws Exception {
        // BrowseDirectChildren lists the folder's immediate children. StartingIndex 0 with
        // RequestedCount 0 asks for all of them in one reply. The id is escaped because it goes
        // into element text.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
                + "<ObjectID>" + escape(id) + "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>"
                + "<Filter>*</Filter><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount>"
                + "<SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>";
        HttpURLConnection conn = (HttpURLConnection) new URL(controlUrl).openConnection();
        String reply;
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The SOAPACTION header names the service and the action, which the device uses to
            // dispatch the request.
            conn.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            reply = read(conn.getInputStream());
        } finally {
            // In the finally block, so the connection is released even when writing or reading
            // throws.
            conn.disconnect();
        }
        // The Result element carries the DIDL-Lite document as escaped text, so that text is
        // parsed a second time.
        return parseDidl(resultOf(reply));
    }

    private static String escape(String s) {
        // Replaces & first, so the & in the inserted entities is not escaped again: "a<b" becomes
        // "a&lt;b", not "a&amp;lt;b". Quotes are left alone because the id is element content, not
        // an attribute.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8, the same charset the request declares.
        return out.toString("UTF-8");
    }

    /** The text of the reply's Result element: the DIDL-Lite document. */
    private static String resultOf(String soap) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(soap));
        // Namespace processing is off here, so the match is on the tag name as written. The first
        // Result element wins.
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && "Result".equals(p.getName())) {
                // nextText returns the element's text with entities already decoded, which yields
                // the DIDL document.
                return p.nextText();
            }
        }
        throw new IllegalArgumentException("no Result");
    }

    private static List<Item> parseDidl(String didl) throws Exception {
        List<Item> items = new ArrayList<Item>();
        XmlPullParser p = Xml.newPullParser();
        // With namespaces on, getName gives local names, so dc:title, upnp:class and res match
        // title, class and res.
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new StringReader(didl));
        // Fields of the entry being read. They are reset at each item or container start tag and
        // emitted at its end tag.
        String id = null, title = null, cls = null, res = null;
        long size = 0;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            String name = p.getName();
            if (e == XmlPullParser.START_TAG) {
                if ("item".equals(name) || "container".equals(name)) {
                    id = p.getAttributeValue(null, "id");
                    // The reset keeps a field that the next entry lacks from carrying over from
                    // the previous entry.
                    title = cls = res = null;
                    size = 0;
                } else if ("title".equals(name)) {
                    title = p.nextText();
                } else if ("class".equals(name)) {
                    cls = p.nextText();
                } else if ("res".equals(name)) {
                    // A missing size attribute gives 0. Text that is not a number throws
                    // NumberFormatException, and the whole browse fails.
                    String s = p.getAttributeValue(null, "size");
                    size = s == null ? 0 : Long.parseLong(s);
                    // With several res elements, the last one's URL and size win.
                    res = p.nextText();
                }
            } else if (e == XmlPullParser.END_TAG && ("item".equals(name) || "container".equals(name))) {
                // The date is always 0 here. A container with no res gets null, which Item stores
                // as "".
                items.add(new Item(id, title, cls, res, size, 0));
            }
        }
        return items;
    }
}
