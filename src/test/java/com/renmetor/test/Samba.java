package com.renmetor.test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Debian's smbd on 127.0.0.1 alone, with its own configuration, state and password file in a
 * temporary folder: a guest share "public" and a share "private" for this machine's user, whose
 * password is PASSWORD. The files of each share go into guest and user. Without guests the server
 * refuses every guest and anonymous logon.
 */
public final class Samba {

    public static final String PASSWORD = "secret1";

    public final File guest;
    public final File user;
    public final String userName = System.getProperty("user.name");
    private final File root;
    private Process smbd;
    private Boolean guests;

    public Samba() throws IOException {
        root = Files.createTempDirectory("smb").toFile();
        guest = new File(root, "public");
        user = new File(root, "private");
        for (String dir : new String[]{"public", "private", "state", "lock", "cache", "pid", "ncalrpc", "db"}) {
            new File(root, dir).mkdirs();
        }
        // The guest is "nobody", who must reach the shares.
        root.setExecutable(true, false);
    }

    /** Runs the server with or without guests, starting it again when it runs the other way. */
    public void start(boolean withGuests) throws IOException, InterruptedException {
        if (guests != null && guests == withGuests) {
            return;
        }
        stop();
        guests = withGuests;
        String r = root.getPath();
        File conf = new File(root, "smb.conf");
        Files.write(conf.toPath(), ("[global]\n server role = standalone server\n server min protocol = NT1\n"
                + " map to guest = " + (withGuests ? "Bad User" : "Never") + "\n interfaces = lo\n bind interfaces only = yes\n"
                + " private dir = " + r + "/db\n lock directory = " + r + "/lock\n state directory = " + r + "/state\n"
                + " cache directory = " + r + "/cache\n pid directory = " + r + "/pid\n ncalrpc dir = " + r + "/ncalrpc\n"
                + " passdb backend = tdbsam:" + r + "/db/passdb.tdb\n log file = " + r + "/log\n"
                + " load printers = no\n printcap name = /dev/null\n disable spoolss = yes\n"
                + "[public]\n path = " + guest + "\n guest ok = yes\n read only = yes\n"
                + "[private]\n path = " + user + "\n valid users = " + userName + "\n read only = yes\n")
                .getBytes(StandardCharsets.UTF_8));
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", userName)
                .redirectErrorStream(true).redirectOutput(new File(root, "smbpasswd.out")).start();
        try (OutputStream in = passwd.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        }
        passwd.waitFor();
        // In a session of its own: smbd signals its whole process group when it ends.
        smbd = new ProcessBuilder("setsid", "smbd", "--foreground", "--no-process-group", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(root, "smbd.out")).start();
        for (int i = 0; i < 100; i++) {
            if (listening()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new IOException("smbd did not start: " + new String(Files.readAllBytes(new File(root, "smbd.out").toPath())));
    }

    public void stop() throws InterruptedException {
        if (smbd != null) {
            smbd.descendants().forEach(ProcessHandle::destroy);
            smbd.destroy();
            smbd.waitFor();
            smbd = null;
            guests = null;
            for (int i = 0; i < 50 && listening(); i++) {
                Thread.sleep(100);
            }
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 445), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
