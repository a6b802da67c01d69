/*
 * Replacement for the ftp4j FTP client, which no registry serves: the calls the file manager
 * makes, carried out by Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

    public FTPAbortedException(String message) {
        super(message);
    }
}
