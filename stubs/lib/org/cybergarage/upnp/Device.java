/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes. A UPnP device as its description at "location" names it; the
 * file manager's DLNA service finds devices and makes these.
 */
package org.cybergarage.upnp;

import java.io.Serializable;
import java.net.URI;

public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mFriendlyName;
    private final String mDeviceType;
    private final String mUDN;
    private final String mLocation;
    private final String mContentDirectoryControlURL;

    public Device(String friendlyName, String deviceType, String udn, String location,
            String contentDirectoryControlURL) {
        mFriendlyName = friendlyName;
        mDeviceType = deviceType;
        mUDN = udn;
        mLocation = location;
        mContentDirectoryControlURL = contentDirectoryControlURL;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getUDN() {
        return mUDN;
    }

    /** The description's URL, e.g. "http://192.0.2.7:8200/desc.xml". */
    public String getLocation() {
        return mLocation;
    }

    /** The absolute URL that takes the content directory's SOAP actions. */
    public String getContentDirectoryControlURL() {
        return mContentDirectoryControlURL;
    }

    /** The address the device answered from. */
    public String getMulticastIPv4Address() {
        return URI.create(mLocation).getHost();
    }

    public String getSSDPIPv4MulticastAddress() {
        return getMulticastIPv4Address();
    }

    public int getHTTPPort() {
        return URI.create(mLocation).getPort();
    }
}
