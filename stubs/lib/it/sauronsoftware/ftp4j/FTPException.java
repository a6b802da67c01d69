/*
 * Replacement for the ftp4j FTP client, which no registry serves: the calls the file manager
 * makes, carried out by Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    private final int mCode;

    public FTPException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
