/*
 * Replacement for the ftp4j FTP client, which no registry serves: the calls the file manager
 * makes, carried out by Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public class FTPFile {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private String mName;
    private int mType;
    private long mSize;
    private String mLink;

    FTPFile(org.apache.commons.net.ftp.FTPFile file) {
        mName = file.getName();
        mType = file.isDirectory() ? TYPE_DIRECTORY : file.isSymbolicLink() ? TYPE_LINK : TYPE_FILE;
        mSize = file.getSize();
        mLink = file.getLink();
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public long getSize() {
        return mSize;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
