/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes.
 */
package org.cybergarage.http;

public interface HTTPRequestListener {

    void httpRequestRecieved(HTTPRequest request);
}
