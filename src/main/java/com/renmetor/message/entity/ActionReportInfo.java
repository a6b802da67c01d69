/*
 * Holds one action report, set field by field, and renders it in toString as a query-style string;
 * there are setters but no getters, so toString is the only way the values are read out.
 */
package com.renmetor.message.entity;

/**
 * The fields of an action report, sent as "key=value&..." in the order they are declared.
 */
public class ActionReportInfo {

    private String acode;
    private String ap;
    /**
     * The int fields print 0 until set, since Java starts them at 0.
     */
    private int ar;
    private String auid;
    private String ch;
    private String cid;
    private String curUrl;
    private String ilu;
    private String lc;
    private int p1;
    private int p2;
    private int p3;
    private String pcode;
    private String pid;
    private int r;
    private String uid;
    private String uuid;
    private String ver;
    private String vid;

    /**
     * Each setter stores its value as given; null is allowed and shows up as an empty value.
     */
    public void setAcode(String acode) {
        this.acode = acode;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public void setAr(int ar) {
        this.ar = ar;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }

    public void setIlu(String ilu) {
        this.ilu = ilu;
    }

    public void setLc(String lc) {
        this.lc = lc;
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

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Each key is always written, in a fixed order; a null string becomes an empty value and
     * values are appended unchanged.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every pair starts with '&', so each line has the same form; the leading one is cut at
        // the end.
        sb.append("&acode=").append(acode == null ? "" : acode);
        sb.append("&ap=").append(ap == null ? "" : ap);
        sb.append("&ar=").append(ar);
        sb.append("&auid=").append(auid == null ? "" : auid);
        sb.append("&ch=").append(ch == null ? "" : ch);
        sb.append("&cid=").append(cid == null ? "" : cid);
        sb.append("&curUrl=").append(curUrl == null ? "" : curUrl);
        sb.append("&ilu=").append(ilu == null ? "" : ilu);
        sb.append("&lc=").append(lc == null ? "" : lc);
        // p1 to p3 and r are ints like ar, so they never print empty.
        sb.append("&p1=").append(p1);
        sb.append("&p2=").append(p2);
        sb.append("&p3=").append(p3);
        sb.append("&pcode=").append(pcode == null ? "" : pcode);
        sb.append("&pid=").append(pid == null ? "" : pid);
        sb.append("&r=").append(r);
        sb.append("&uid=").append(uid == null ? "" : uid);
        sb.append("&uuid=").append(uuid == null ? "" : uuid);
        sb.append("&ver=").append(ver == null ? "" : ver);
        sb.append("&vid=").append(vid == null ? "" : vid);
        // Drops the first '&'. With only acode set to "x", the result starts
        // "acode=x&ap=&ar=0&auid=&" and ends "&vid=".
        return sb.substring(1);
    }
}
