/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes.
 */
package org.cybergarage.http;

public class HTTPStatus {

    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
}
