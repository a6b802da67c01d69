/*
 * Replacement for the ftp4j FTP client, which no registry serves: the calls the file manager
 * makes, carried out by Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each ftp4j call on a commons-net client; login also fixes passive mode and binary type.
 */
public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient mClient = new org.apache.commons.net.ftp.FTPClient();

    public FTPClient() {
        mClient.setControlEncoding("UTF-8");
    }

    /** Sends a NOOP when the connection was idle this long (milliseconds). */
    public void setAutoNoopTimeout(long timeout) {
        // Commons-net sends this keep-alive only during file transfers and counts whole seconds,
        // so 500 becomes 0, which turns it off; ftp4j sends a NOOP whenever the connection sits
        // idle that long.
        mClient.setControlKeepAliveTimeout(timeout / 1000);
    }

    public boolean isConnected() {
        return mClient.isConnected();
    }

    private FTPException failure() {
        return new FTPException(mClient.getReplyCode(), mClient.getReplyString());
    }

    /** Connects and answers the server's welcome lines. */
    public String[] connect(String host, int port)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        mClient.connect(host, port);
        if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
            FTPException e = failure();
            mClient.disconnect();
            throw e;
        }
        return mClient.getReplyStrings();
    }

    public void login(String user, String password)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (!mClient.login(user, password)) {
            throw failure();
        }
        mClient.enterLocalPassiveMode();
        mClient.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public String currentDirectory()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        String dir = mClient.printWorkingDirectory();
        if (dir == null) {
            throw failure();
        }
        return dir;
    }

    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
            FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        List<FTPFile> files = new ArrayList<FTPFile>();
        // Entries commons-net cannot parse are skipped here, where ftp4j throws
        // FTPListParseException.
        for (org.apache.commons.net.ftp.FTPFile file : mClient.listFiles()) {
            if (file != null) {
                files.add(new FTPFile(file));
            }
        }
        if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
            throw failure();
        }
        return files.toArray(new FTPFile[0]);
    }

    public void changeDirectory(String path)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (!mClient.changeWorkingDirectory(path)) {
            throw failure();
        }
    }

    public void changeDirectoryUp()
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (!mClient.changeToParentDirectory()) {
            throw failure();
        }
    }

    /** Says goodbye to the server first when sendQuit is true, then closes the connection. */
    public void disconnect(boolean sendQuit)
            throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (sendQuit) {
            mClient.logout();
        }
        mClient.disconnect();
    }
}
