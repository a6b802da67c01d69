/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes. The servers of one port.
 */
package org.cybergarage.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HTTPServerList {

    private final List<HTTPServer> mServers = new ArrayList<HTTPServer>();

    /** Listens on the port; false when it is taken. */
    public boolean open(int port) {
        try {
            mServers.add(new HTTPServer(port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void addRequestListener(HTTPRequestListener listener) {
        for (HTTPServer server : mServers) {
            server.listeners.add(listener);
        }
    }

    public void start() {
        for (HTTPServer server : mServers) {
            server.start();
        }
    }

    /** Stops listening on every port. */
    public boolean close() {
        try {
            for (HTTPServer server : mServers) {
                server.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public HTTPServer getHTTPServer(int index) {
        return index < mServers.size() ? mServers.get(index) : null;
    }
}
