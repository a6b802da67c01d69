/*
 * Gathers a play report in 28 fields through setters and serialises every one of them in toString
 * as '&'-joined pairs; uuid is the only field with a getter, so the report's uuid can be read back
 * without parsing the string.
 */
package com.renmetor.message.entity;

/**
 * The fields of a play report, sent as "key=value&..." in the order they are declared.
 */
public class PlayReportInfo {

    private String ac;
    private String auid;
    private String ch;
    private String cid;
    /**
     * err, p1 to p3, pt, r, ry, ty and ut are ints and print 0 when unset; the rest are strings
     * and print empty when null.
     */
    private int err;
    private String ilu;
    private String lc;
    private int p1;
    private int p2;
    private int p3;
    private String pcode;
    private String pid;
    private int pt;
    private String pv;
    private String py;
    private int r;
    private String ref;
    private int ry;
    private String st;
    private int ty;
    private String uid;
    private String url;
    private int ut;
    private String uuid;
    private String ver;
    private String vid;
    /**
     * vlen is kept as a string, so it is written exactly as it was set, not as a number.
     */
    private String vlen;
    private String vt;

    /**
     * Returns the stored uuid, which is null until setUuid is called.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Setters keep their argument as given, with no checks.
     */
    public void setAc(String ac) {
        this.ac = ac;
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

    public void setErr(int err) {
        this.err = err;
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

    public void setPt(int pt) {
        this.pt = pt;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setRy(int ry) {
        this.ry = ry;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setTy(int ty) {
        this.ty = ty;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUt(int ut) {
        this.ut = ut;
    }

    /**
     * Stores the value that getUuid returns.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVlen(String vlen) {
        this.vlen = vlen;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    /**
     * Writes all 28 keys in alphabetical order, matching the field order; changing a key or its
     * place changes the string sent.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every append adds a leading '&', so the pairs need no check for whether they come first.
        sb.append("&ac=").append(ac == null ? "" : ac);
        sb.append("&auid=").append(auid == null ? "" : auid);
        sb.append("&ch=").append(ch == null ? "" : ch);
        sb.append("&cid=").append(cid == null ? "" : cid);
        sb.append("&err=").append(err);
        sb.append("&ilu=").append(ilu == null ? "" : ilu);
        sb.append("&lc=").append(lc == null ? "" : lc);
        sb.append("&p1=").append(p1);
        sb.append("&p2=").append(p2);
        sb.append("&p3=").append(p3);
        sb.append("&pcode=").append(pcode == null ? "" : pcode);
        sb.append("&pid=").append(pid == null ? "" : pid);
        sb.append("&pt=").append(pt);
        sb.append("&pv=").append(pv == null ? "" : pv);
        sb.append("&py=").append(py == null ? "" : py);
        sb.append("&r=").append(r);
        sb.append("&ref=").append(ref == null ? "" : ref);
        sb.append("&ry=").append(ry);
        sb.append("&st=").append(st == null ? "" : st);
        sb.append("&ty=").append(ty);
        sb.append("&uid=").append(uid == null ? "" : uid);
        // url goes in without encoding, like every other value.
        sb.append("&url=").append(url == null ? "" : url);
        sb.append("&ut=").append(ut);
        sb.append("&uuid=").append(uuid == null ? "" : uuid);
        sb.append("&ver=").append(ver == null ? "" : ver);
        sb.append("&vid=").append(vid == null ? "" : vid);
        sb.append("&vlen=").append(vlen == null ? "" : vlen);
        sb.append("&vt=").append(vt == null ? "" : vt);
        // Cuts the leading '&'. With only ac="a" and err=2 set, the result starts
        // "ac=a&auid=&ch=&cid=&err=2&ilu=" and ends "&vt=".
        return sb.substring(1);
    }
}
