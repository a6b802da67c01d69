/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes. One listening socket on this machine's loopback address; each
 * connection's request line goes to the listeners on a thread of its own.
 */
package org.cybergarage.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves each accepted connection on its own thread.
 */
public class HTTPServer {

    private final ServerSocket mSocket;
    final List<HTTPRequestListener> listeners = new CopyOnWriteArrayList<HTTPRequestListener>();

    HTTPServer(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public String getBindAddress() {
        return mSocket.getInetAddress().getHostAddress();
    }

    public int getBindPort() {
        return mSocket.getLocalPort();
    }

    void close() throws IOException {
        mSocket.close();
    }

    void start() {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mSocket.isClosed()) {
                    try {
                        final Socket socket = mSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            String[] parts = line == null ? new String[0] : line.split(" ");
            // Headers are discarded here; CyberLink's request keeps them.
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // the headers are not needed
            }
            HTTPRequest request = new HTTPRequest(socket, parts.length > 1 ? parts[1] : null);
            for (HTTPRequestListener listener : listeners) {
                listener.httpRequestRecieved(request);
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

}
