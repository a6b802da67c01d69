/*
 * Plain holder for one upgrade's package name, version, note, update value and download URL, with
 * public fields and getters. toString joins them as name=value pairs separated by '&'.
 */
package com.renmetor.superlauncher.upgrade;

public class UpgradeInfo {

    public String version;

    public String note;

    public String update;

    public String url;

    public String packageName;

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    /**
     * Concatenating "" turns a null field into the text "null" instead of returning null.
     */
    public String getUpdate() {
        return update + "";
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Values are not URL-encoded, and null fields print as "null", giving for example
        // "packageName=p&version=2&note=null&update=1&url=u".
        builder.append("packageName=").append(packageName).append("&").append("version=")
                .append(version).append("&").append("note=").append(note).append("&")
                .append("update=").append(update).append("&").append("url=").append(url);

        return builder.toString();
    }
}
