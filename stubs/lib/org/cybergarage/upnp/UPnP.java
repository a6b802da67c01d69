/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes. The library's feature switches have nothing to switch here.
 */
package org.cybergarage.upnp;

public class UPnP {

    public static void setEnable(int value) {
    }
}
