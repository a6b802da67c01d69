/*
 * Values go in through setters only and come out only through toString, which writes every key
 * even when it was never set.
 */
package com.renmetor.message.entity;

/**
 * The fields of the device and app facts of the start report, sent as "key=value&..." in the order they are declared.
 */
public class EnvReportInfo {

    private String app;
    private String bd;
    private String br;
    private String ip;
    private String lc;
    private String mac;
    private String nt;
    private String os;
    private String osv;
    /**
     * p1, p2, p3 and r are ints, written as 0 if never set; all other fields are strings.
     */
    private int p1;
    private int p2;
    private int p3;
    private int r;
    private String ro;
    private String uuid;
    private String xh;

    /**
     * Each setter keeps its argument as given, null included.
     */
    public void setApp(String app) {
        this.app = app;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setRo(String ro) {
        this.ro = ro;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    /**
     * Keys and their order are fixed here, not read from the fields, so a new field also needs its
     * own append line.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null string yields "app=" with nothing after it, not the word null.
        sb.append("&app=").append(app == null ? "" : app);
        sb.append("&bd=").append(bd == null ? "" : bd);
        sb.append("&br=").append(br == null ? "" : br);
        sb.append("&ip=").append(ip == null ? "" : ip);
        sb.append("&lc=").append(lc == null ? "" : lc);
        sb.append("&mac=").append(mac == null ? "" : mac);
        sb.append("&nt=").append(nt == null ? "" : nt);
        sb.append("&os=").append(os == null ? "" : os);
        sb.append("&osv=").append(osv == null ? "" : osv);
        sb.append("&p1=").append(p1);
        sb.append("&p2=").append(p2);
        sb.append("&p3=").append(p3);
        sb.append("&r=").append(r);
        sb.append("&ro=").append(ro == null ? "" : ro);
        sb.append("&uuid=").append(uuid == null ? "" : uuid);
        sb.append("&xh=").append(xh == null ? "" : xh);
        // substring(1) removes the '&' that opens the first pair; with nothing set the result
        // begins "app=&bd=&br=" and ends "&uuid=&xh=".
        return sb.substring(1);
    }
}
