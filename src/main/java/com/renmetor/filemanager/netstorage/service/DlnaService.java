/*
 * An unbound started service. Each start command other than stop starts a search thread. That
 * thread sends one SSDP M-SEARCH for media servers and reads replies until 3 seconds pass with
 * none, or until a stop or a newer search replaces it. For each reply it takes the LOCATION
 * header, fetches and parses the device description into a Device, and adds that device to
 * DmpProxy if UpnpUtil accepts it. mSearch is the only state shared between the main thread and
 * the search threads.
 */
package com.renmetor.filemanager.netstorage.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import com.renmetor.filemanager.netstorage.network.UpnpUtil;
import com.renmetor.filemanager.netstorage.proxy.DmpProxy;

import org.cybergarage.upnp.Device;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Looks for DLNA media servers on the local network (SSDP M-SEARCH to the address set in
 * persist.letv.ssdpAddress, the standard multicast group by default) and hands each valid one to
 * DmpProxy. Actions: search, reset (forget the servers found, then search) and stop.
 */
public class DlnaService extends Service {

    private static final String TAG = "DlnaService";
    /**
     * The search target, so only media server devices are asked to answer.
     */
    private static final String MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";

    /**
     * The search thread allowed to keep looping. It is volatile so a worker sees a stop or a
     * replacement written on the main thread.
     */
    private volatile Thread mSearch;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as a plain search.
        String action = intent == null ? null : intent.getAction();
        if ("com.stv.dmp.stop_search_device".equals(action)) {
            // Stop only clears the marker. A thread blocked in receive or describe finishes that
            // step, up to the 3-second timeout, before its loop check sees the change.
            mSearch = null;
        } else {
            if ("com.stv.dmp.reset_search_device".equals(action)) {
                DmpProxy proxy = DmpProxy.getInstance(this);
                // Iterates over a copy, so removeDevice can change the list without disturbing the
                // loop.
                for (Device d : proxy.getDeviceList().toArray(new Device[0])) {
                    proxy.removeDevice(d);
                }
            }
            search();
        }
        // Tells the system not to restart the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Lets a running search end at its next loop check.
        mSearch = null;
        super.onDestroy();
    }

    private void search() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    // Each receive waits at most 3 seconds, the same as MX. A silence that long
                    // ends the search.
                    socket.setSoTimeout(3000);
                    String host = SystemProperties.get("persist.letv.ssdpAddress", "239.255.255.250");
                    // MX 3 asks servers to spread their answers over up to 3 seconds. The message
                    // ends with a blank line, as HTTP-style headers require.
                    byte[] query = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":1900\r\n"
                            + "MAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + MEDIA_SERVER + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII);
                    // Sent to port 1900, the SSDP port.
                    socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(host), 1900));
                    byte[] buf = new byte[2048];
                    // A newer search or a stop replaces mSearch, which ends this loop. At most one
                    // thread keeps looping.
                    while (mSearch == Thread.currentThread()) {
                        // The buffer is reused. Each reply is decoded, using only
                        // reply.getLength() bytes, before the next receive overwrites it.
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        String location = header(new String(reply.getData(), 0, reply.getLength(),
                                StandardCharsets.US_ASCII), "LOCATION");
                        // describe runs inline on the search thread, so a slow description fetch
                        // delays the next receive.
                        Device device = location == null ? null : describe(location);
                        if (device != null && UpnpUtil.isValidDevice(device)) {
                            DmpProxy.getInstance(DlnaService.this).addDevice(device);
                        }
                    }
                    socket.close();
                } catch (Exception e) {
                    // A socket, send or receive failure ends this search with a log entry. Nothing
                    // here retries.
                    Log.w(TAG, "search failed", e);
                }
            }
        });
        mSearch = thread;
        thread.start();
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** The device its description at the location names, or null when it can't be read. */
    static Device describe(String location) {
        try (InputStream in = new URL(location).openStream()) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            // The first friendlyName, deviceType and UDN in document order win; later ones are
            // ignored.
            String friendlyName = null, deviceType = null, udn = null, control = null, serviceType = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = p.getName();
                if ("friendlyName".equals(name) && friendlyName == null) {
                    friendlyName = p.nextText();
                } else if ("deviceType".equals(name) && deviceType == null) {
                    deviceType = p.nextText();
                } else if ("UDN".equals(name) && udn == null) {
                    udn = p.nextText();
                } else if ("serviceType".equals(name)) {
                    serviceType = p.nextText();
                } else if ("controlURL".equals(name) && serviceType != null
                        && serviceType.contains("ContentDirectory")) {
                    // Resolved against the description's URL, so a relative path like "/ctl/cd"
                    // becomes absolute on the same host and port.
                    control = new URL(new URL(location), p.nextText()).toString();
                }
            }
            in.close();
            // control stays null when no ContentDirectory service was found. UpnpUtil checks
            // validity afterwards.
            return new Device(friendlyName, deviceType, udn, location, control);
        } catch (Exception e) {
            Log.w(TAG, "no description at " + location, e);
            return null;
        }
    }
}
