/*
 * Collects device, user and app identifiers once at construction and builds environment, play and
 * action report records, which it hands to a manager as a GET string plus a JSON POST body. The
 * constructor runs initCommonInfos, which fills the OS, pcode, login, version, device and
 * resolution fields, builds a shared static device map and sends one environment report. Playback
 * reporting is driven by startPlay, startBlock, endBlock and endPlay. A Runnable posted on the
 * handler from setReportHandler reports watched time in three-minute chunks, subtracting time
 * spent blocked. Every POST body merges the static device map with a fresh uuid and the caller's
 * key=value pairs.
 */
package com.renmetor.superlauncher.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.message.entity.ActionReportInfo;
import com.renmetor.message.entity.EnvReportInfo;
import com.renmetor.message.entity.PlayReportInfo;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.model.ChannelModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Singleton: the first Context given to getInstance is stored for as long as the static instance
 * lives.
 */
public class ReportLogUtil {

    public String uuidPrefix;
    public String ip;
    public String mac;
    public String nt;
    public String ro;
    public String bd;
    public String os;
    public String osv;
    public String app;
    public String xh;
    public String cuid;
    public int versionCode;
    /**
     * Stays empty unless getUserInfo finds an account and reads a uid for it.
     */
    public String mUid = "";

    /**
     * Lower-case 32-digit MD5 of xh + osv + mac, set in getV2LogInfo.
     */
    public String lc;

    /**
     * URL-encoded channel-list address built in getDevicesInfo and sent as ref in every play
     * report.
     */
    public String ref;

    //login状态
    public boolean bIsLogin;
    private Context mContext;
    private LetvManager mLetvManager;
    public String ver;
    public int p1;
    public int p2;
    public int p3;
    /**
     * Last uuidMils passed to the four-argument createPlayReportInfo; the short overloads and
     * action reports reuse it.
     */
    private long mUuidMillis;
    private boolean bCodeRateChange;
    /**
     * Cached from the last four-argument createPlayReportInfo call; while it is null, the short
     * overloads return null.
     */
    private String mPlayUrl;
    private ChannelManager mChannelManager;
    private Random mRandom = new Random();

    /**
     * Timing state in elapsedRealtime milliseconds, where 0 means not set; mBlockedMillis holds
     * the block time summed within the current chunk.
     */
    private long mStartPlayMillis;
    private long mStartBlockMillis;
    private long mBlockedMillis;
    private boolean bIsBlocking;
    private boolean bIsStartPlaying;
    /**
     * Makes the first non-null play report trigger one extra environment report.
     */
    private boolean bIsFirstAction = true;
    private Handler mReporPlayHandler;

    /**
     * Must be called before startPlay or endPlay, because both use the handler without a null
     * check.
     */
    public void setReportHandler(Handler mReportPlayHandler) {
        this.mReporPlayHandler = mReportPlayHandler;
    }

    /**
     * Reports play time in chunks of at least three minutes, excluding blocked time. Example: play
     * starts at 0 and 30 s are blocked. At 180 s playMills is 150 s, so the runnable reposts
     * itself after 30 s. At 210 s playMills reaches 180 s, so it reports pt=180, starts a new
     * chunk and clears the blocked sum.
     */
    private Runnable mReportTimeRunnable = new Runnable() {
        @Override
        public void run() {
            long millis = SystemClock.elapsedRealtime();
            long blocked = mBlockedMillis;
            // Counts a block that is still in progress up to now, not only finished blocks.
            if (bIsBlocking && mStartBlockMillis > 0) {
                blocked += millis - mStartBlockMillis;
            }
            long playMills = millis - mStartPlayMillis - blocked;
            if (playMills >= 3 * 60 * 1000) {
                PlayReportInfo playReportInfo = createPlayReportInfo((int) (playMills / 1000));
                reportPlayLog(playReportInfo);
                mStartPlayMillis = SystemClock.elapsedRealtime();
                // Moves an ongoing block's start to the new chunk start, so that endBlock later
                // adds only the part that falls in this chunk.
                if (bIsBlocking && mStartBlockMillis > 0) {
                    mStartBlockMillis = mStartPlayMillis;
                }
                mReporPlayHandler.postDelayed(mReportTimeRunnable, 3 * 60 * 1000);
                mBlockedMillis = 0;
            } else {
                long gap = 3 * 60 * 1000 - playMills;
                mReporPlayHandler.postDelayed(mReportTimeRunnable, gap);
            }
            
        }
    };
    
    private static ReportLogUtil sInstance;
    /**
     * Upper-case substrings that isOwnBrand looks for.
     */
    public static final String[] ownMobilesFromWiki = { "C1","C1S","C1A","C1B","T1S","NEWC1S","S40","GS39","S50","S250F","S250U","X60","MAX70","C2","S2-50F","S2-50U"};

    /**
     * The managers are fetched before initCommonInfos because it ends with reportEnvLog, which
     * calls mLetvManager.
     */
    private ReportLogUtil(Context context) {
        mContext = context;
        
        mChannelManager = ChannelManager.getInstance(context);
        mLetvManager = LetvManager.getInstance();
        initCommonInfos(context);
    }

    /**
     * Later calls return the same instance and ignore their context.
     */
    public static ReportLogUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReportLogUtil(context);   
        }
        return sInstance;
    }

    /**
     * Order matters here. osv must be set before getV2LogInfo hashes it into lc. app, versionCode
     * and ro must be set before initBasicDeviceInfo copies them. All of these must be set before
     * the environment report is built.
     */
    private void initCommonInfos(Context context) {
        getCurrentOs();
        getV2LogInfo(context);
        getUserInfo(context);        
        getCurrentVersionName(context);
        getDevicesInfo(context);
        getUmengKey();
        
        initBasicDeviceInfo();
        reportEnvLog();

    }

    /** The vendor report host, read from persist.letv.logTvUrl. */
    private static String logHost() {
        // Falls back to a fixed host when the system property is unset.
        return "http://" + SystemProperties.get("persist.letv.logTvUrl", "log.tv.example");
    }

    /**
     * The GET part is the record's toString; the POST part is just the uid pair, which
     * generatePostMsg merges into the device JSON.
     */
    public void reportEnvLog() {
        EnvReportInfo letvEnv = createEnvReportInfo();
        String getMsg = letvEnv.toString();
        String postMsg = "uid="+mUid;
        reportMsg(logHost() + "/api/log/vendor/env", "letvEnv", getMsg, postMsg);
    }

    /**
     * A null record, which createPlayReportInfo returns while no URL is known, is ignored and
     * sends nothing.
     */
    public void reportPlayLog(PlayReportInfo log) {
        if (log != null) {
            String getMsg = log.toString();
            String postMsg = "appVer="+app;
            reportMsg(logHost() + "/api/log/vendor/play", "letvPlay", getMsg, postMsg);
            if (bIsFirstAction) {
                reportEnvLog();
                bIsFirstAction = false;
            }
        }
    }

    /**
     * log must be non-null because its toString is called directly.
     */
    public void reportActionLog(ActionReportInfo log) {
        String getMsg = log.toString();
        String postMsg = "appVer="+app;
        reportMsg(logHost() + "/api/log/vendor/action", "letvAction", getMsg, postMsg);
    }

    /**
     * removeCallbacks comes first so that repeated startPlay calls leave only one pending timer.
     */
    public void startPlay() {
        bIsStartPlaying = true;
        mStartPlayMillis = SystemClock.elapsedRealtime();
        mReporPlayHandler.removeCallbacks(mReportTimeRunnable);
        mReporPlayHandler.postDelayed(mReportTimeRunnable, 3 * 60 * 1000);

    }

    /**
     * Reports the seconds played since the last chunk, then an "end" record, then resets the
     * timing state.
     */
    public void endPlay() {
        bIsStartPlaying = false;
        mReporPlayHandler.removeCallbacks(mReportTimeRunnable);
        
        long millis = SystemClock.elapsedRealtime();
        if (mStartPlayMillis > 0) {
            long playMills = millis - mStartPlayMillis - mBlockedMillis;
            // Only whole seconds of at least one are reported: 59.5 s gives pt=59, and 0.8 s sends
            // no time record.
            if (playMills / 1000 > 0) {
                PlayReportInfo playReportInfo = createPlayReportInfo((int) (playMills / 1000));
                reportPlayLog(playReportInfo);
            }
        }

        PlayReportInfo playReportInfo1 = createPlayReportInfo("end");
        reportPlayLog(playReportInfo1);
        mBlockedMillis = 0;
        mStartPlayMillis = 0;
        mStartBlockMillis = 0;

        // The block start is already 0 at this point, so endBlock only clears the flag and adds no
        // time.
        if (bIsBlocking) {
            endBlock();
        }

    }

    /**
     * The guard makes repeated calls do nothing, so the block start is not overwritten and only
     * one "block" record is sent.
     */
    public void startBlock() {
        if (!bIsBlocking) {
            bIsBlocking = true;
            mStartBlockMillis = SystemClock.elapsedRealtime();
            PlayReportInfo playReportInfo = createPlayReportInfo("block");
            reportPlayLog(playReportInfo);
            
        }
    }

    /**
     * Adds the finished block's length to mBlockedMillis, which the runnable and endPlay subtract
     * from play time.
     */
    public void endBlock() {
        if (bIsBlocking) {
            bIsBlocking = false;
            if (mStartBlockMillis > 0) {
                mBlockedMillis += (SystemClock.elapsedRealtime() - mStartBlockMillis);
            }
            mStartBlockMillis = 0;
        }

    }
    
    public void getCurrentVersionName(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        try {
            // Flag 128 equals PackageManager.GET_META_DATA. If the lookup fails, app and
            // versionCode keep their previous values.
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(),128);
                app = info.versionName;
                versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public void getCurrentOs() {
        os = "android";
        // The OS version field carries the URL-encoded device model, not a version number.
        osv = android.os.Build.MODEL;
        //encode
        osv = Utilities.encodeUrl(osv);
    }
    
    /**
     * True when at least one account of the given type exists.
     */
    private boolean isLogin(Context context){
        Account[] account = AccountManager.get(context).getAccountsByType(
                "com.letv");
        if (account != null && account.length > 0 && null != account[0]) {
            return true;
        }
        return false;
    }
    
    /**
     * Reads the uid column from the first row of the account provider. Any exception leaves mUid
     * unchanged, and the cursor is closed in finally.
     */
    public void getUserInfo(Context context) {
        // login
        bIsLogin = isLogin(context);
        if (bIsLogin) {
            Uri uri = Uri.parse("content://com.letv.account.userinfo/com.letv");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mUid = cursor.getString(cursor.getColumnIndex("uid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    @SuppressLint("NewApi")
    private void getDevicesInfo(Context context) {
        mac = getOrGenerateMac(context);
        ip = "-";
        // Network type 9 is reported as "pc"; every other type is reported as "wifi".
        if (DeviceUtil.getNetworkType(context) == 9) {
            nt = "pc";
        } else {
            nt = "wifi";
        }
        bd = "letv";
        
        //分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Width and height in pixels joined by an underscore, for example 1920_1080.
        ro = dm.widthPixels +"_" +dm.heightPixels;
        
        // 二期接口report栏目时refer来源page编码
        // http://{{ip}}/iptv/api/live/tv/channels.json?mac={{mac}}
        String refPage = HttpRequestFactory.getHost() + "/iptv/api/live/tv/channels.json?mac=" + mac;
        // Java always supports UTF-8, so this catch is not expected to run; if it did, ref would
        // stay null.
        try {
            ref = URLEncoder.encode(refPage, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The three pcode values come from integer resources. lc depends on osv, so getCurrentOs must
     * run first. A null xh is concatenated as the text "null".
     */
    public void getV2LogInfo(Context context) {
        // pcode
        Resources res = context.getResources();
        p1 = res.getInteger(R.integer.log_p1);
        p2 = res.getInteger(R.integer.log_p2);
        p3 = res.getInteger(R.integer.log_p3);
        // model&lc
        xh = Product.getProductName();
        if (xh != null) {
            xh = Utilities.encodeUrl(xh);
        }
        mac = getOrGenerateMac(context);
        String lc_3 = xh + osv + mac;
        //set lc
        lc = MD5Util.get32MD5LowerCase(lc_3);
        
        ver = "2.0";
        
    }
    
    /**
     * Reuses the rate flag, URL and millis cached by the last four-argument call.
     */
    public PlayReportInfo createPlayReportInfo(String ac) {
        return createPlayReportInfo(ac, bCodeRateChange, mPlayUrl, mUuidMillis);
        
    }
    
    /**
     * pt is in seconds and the action is "time"; this returns null while no URL has been cached.
     */
    public PlayReportInfo createPlayReportInfo(int pt) {
        PlayReportInfo playReportInfo = createPlayReportInfo("time", bCodeRateChange, mPlayUrl, mUuidMillis);
        if (playReportInfo != null) {
            playReportInfo.setPt(pt);
        }
        return playReportInfo;
    }
    
    /**
     * The uuid field is simply the mac. r is a fresh random int for each record.
     */
    public  EnvReportInfo createEnvReportInfo() {
        EnvReportInfo info = new EnvReportInfo();
        
        info.setP1(p1);
        info.setP2(p2);
        info.setP3(p3);
        info.setLc(lc);
        info.setUuid(mac);
        info.setIp(ip);
        info.setMac(mac);
        info.setNt(nt);
        info.setOs(os);
        info.setOsv(osv);
        info.setApp(app);
        info.setBd(bd);
        info.setXh(xh);
        info.setRo(ro);
        info.setBr("-");
        info.setR(mRandom.nextInt());
        return info;
    }
    
    /**
     * Returns null when url is null and leaves the cache untouched. Otherwise it caches the url,
     * rate flag and millis. uuid is mac + millis + "_1" or "_0": mac "001122334455" with millis
     * 1000 and a rate change gives "0011223344551000_1". The played channel must be non-null,
     * because its fields are read directly.
     */
    public PlayReportInfo createPlayReportInfo(String ac, boolean codeRateChage, String url, long uuidMils) {
        PlayReportInfo playReportInfo = null;
        if (url == null) {
            return playReportInfo;
        }
        mPlayUrl = url;
        bCodeRateChange = codeRateChage;
        ChannelModel mChannelModel = mChannelManager.getRealPlayedChannelInfo();
        
        playReportInfo = new PlayReportInfo();
        playReportInfo.setVer(ver);
        playReportInfo.setP1(p1);
        playReportInfo.setP2(p2);
        playReportInfo.setP3(p3);
        
        playReportInfo.setAc(ac);
        playReportInfo.setErr(0);
        playReportInfo.setUt(4);
        playReportInfo.setUid(mUid);
        playReportInfo.setLc(lc);
        playReportInfo.setAuid(mac);

        mUuidMillis = uuidMils;
        uuidPrefix = mac + uuidMils;
        if (codeRateChage) {
            playReportInfo.setUuid(uuidPrefix + "_1");
        } else {
            playReportInfo.setUuid(uuidPrefix + "_0");
        }
        
        playReportInfo.setCid(mChannelModel.channelId);
        playReportInfo.setPid("-");
        playReportInfo.setVid("-");
        playReportInfo.setVlen("-");
        playReportInfo.setCh(mChannelModel.ch);
        playReportInfo.setRy(0);
        playReportInfo.setTy(2);
        playReportInfo.setVt("-");
        
        mPlayUrl = url;
        String urlEncode = null;
        try {
            urlEncode = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        playReportInfo.setUrl(urlEncode);
        playReportInfo.setRef(ref);
        playReportInfo.setPv("1.5");
        playReportInfo.setPy("-");
        playReportInfo.setSt(mChannelModel.channel_ename);
        // ilu is "0" when logged in and "1" otherwise.
        playReportInfo.setIlu(bIsLogin ? "0":"1");
        playReportInfo.setPcode("-");
        playReportInfo.setR(mRandom.nextInt());
        
        return playReportInfo;
    }
  
    /**
     * acode "15" sends the code and the current channel's ch. acode "16" uses 1-based positions
     * into list "10". Code 3 with currentPos 2, whose ch is "5", gives ap "3:5"; an out-of-range
     * position gives just "3". The target channel is set only when targetPos is in range. Other
     * acodes leave ap null and cid/ch unset.
     */
    public ActionReportInfo createActionReportInfo(String acode, int code, int currentPos,int targetPos) {
        ActionReportInfo actionReportInfo = new ActionReportInfo();

        actionReportInfo.setVer(ver);
        actionReportInfo.setP1(p1);
        actionReportInfo.setP2(p2);
        actionReportInfo.setP3(p3);
        actionReportInfo.setAcode(acode);

        String ap = null;
        if (acode.equals("15")) {
            ap = String.valueOf(code);
            actionReportInfo.setCid(mChannelManager.getCurrentChannel().ch);
            actionReportInfo.setCh(mChannelManager.getCurrentChannel().ch);
        } else if (acode.equals("16")) {
            List<ChannelModel> channelList = mChannelManager.getChannelList("10");
            if (channelList != null && currentPos <= channelList.size() && currentPos > 0) {
                String currentChNumber = channelList.get(currentPos - 1).ch;
                ap = String.valueOf(code) + ":" + currentChNumber;
            } else {
                ap = String.valueOf(code);
            }
            if (channelList != null && targetPos <= channelList.size() && targetPos > 0) {
            	String targetChNumber = channelList.get(targetPos - 1).ch;
            	actionReportInfo.setCid(targetChNumber);
            	actionReportInfo.setCh(targetChNumber);
            }
        } 
        actionReportInfo.setAp(ap);
        actionReportInfo.setAr(0);
        actionReportInfo.setPid("-");
        actionReportInfo.setVid("-");
        actionReportInfo.setUid(mUid);
        // Same mac + millis prefix as play reports, but without the rate suffix.
        actionReportInfo.setUuid(mac +mUuidMillis);
        actionReportInfo.setLc(lc);
        actionReportInfo.setCurUrl("-");

        actionReportInfo.setPcode("-");
        actionReportInfo.setAuid(mac);
        actionReportInfo.setIlu(bIsLogin ? "0":"1");
        actionReportInfo.setR(mRandom.nextInt());
        
        return actionReportInfo;
    }
    
    public void reportMsg(String postMsg) {
        String dataPost = generatePostMsg(postMsg, null);
        mLetvManager.onReportLog(dataPost);
    }
    
    public void reportMsg(String action, String postMsg) {
        String dataPost = generatePostMsg(postMsg, null);
        mLetvManager.onReportLog(action, dataPost);
    }
    
    /**
     * Every reportMsg overload builds the JSON body through generatePostMsg; they differ only in
     * which onReportLog overload receives it.
     */
    public void reportMsg(String action, String msgtype, String getParam, String postMsg) {
        String dataPost = generatePostMsg(postMsg, null);
        mLetvManager.onReportLog(action, msgtype, getParam, dataPost);
    }
    
    public void reportMsg(String postMsg, Map<String, String> props){
        String dataPost = generatePostMsg(postMsg, props);
        mLetvManager.onReportLog(dataPost);
    }
    
    /***
     * Maps desktop indexes 0..3 to log numbers 1..4; any other index gives -1.
     * */
    public int getLogNumberOfDesktopIndex(int currentIndex) {
    	int logType = -1;
    	switch(currentIndex){
    		case 0:
    			logType = 1;
    			break;
    		case 1:
    			logType = 2;
    			break;
    		case 2:
    			logType = 3;
    			break;
    		case 3:
    			logType = 4;
    			break;
        	
    	}
    	return logType;
    }
    
    /**
     * The pair becomes the string value "180" under "dur" in the JSON body.
     */
    public void reportHeartbeatLog() {
    	String data = "dur=180";
    	reportMsg("tvheartbeat",data);
    }
    
    public void reportAppStartupLog(String packageName,int versionCode,String versionName) {
    	// generatePostMsg replaces the "pn" value with 1 or 0 from a system-app check, so the
    	// package name itself is not sent under pn.
    	String data = "pn="+packageName+"&ver="+versionCode+"&vern="+versionName;
    	reportMsg("appStartup",data);
    }
    

    /**
     * Returns the manifest meta-data value as a string, or null if it is absent or the package
     * lookup fails.
     */
    public String getUmengKey() {
        Object key = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    key = applicationInfo.metaData.get("UMENG_APPKEY");
                }
            }
        } catch (PackageManager.NameNotFoundException e) { }
        return key == null ? null : key.toString();
    }
    
    /**
     * 32 hex characters, the random UUID with its dashes removed.
     */
    public String generateUUID() {

        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        return uuidStr.replaceAll("-", ""); 
    }

    /**
     * Colons are stripped, and any exception yields an empty string.
     */
    public String getWiredMac() {
        String macstr = "";
        try {
            macstr = SystemProperties.get(
                    "net.local.mac").replaceAll(":","");
        } catch (Exception ex) { 
            
        }
        return macstr;
    }
    
    /**
     * Built once and stored statically, so later instances reuse it and sessionId stays fixed for
     * its lifetime. The wired MAC is preferred over the mac field. Brand is the product name or
     * the manufacturer, replaced by a fixed value when isOwnBrand matches. nt is empty unless a
     * POST message supplies it.
     */
    private void initBasicDeviceInfo() {
        if (sBasicDeviceInfo == null) {
            sBasicDeviceInfo = new HashMap<String, Object>();
            sBasicDeviceInfo.put("sv", "2.0");
            
            String macstr = getWiredMac();
            if (TextUtils.isEmpty(macstr)) {
                sBasicDeviceInfo.put("mac", mac);
            } else {
                sBasicDeviceInfo.put("mac", macstr);
            }
            
            sBasicDeviceInfo.put("udid", mac);
            
            sBasicDeviceInfo.put("pn", mContext.getPackageName());

            sBasicDeviceInfo.put("ver", versionCode);
            sBasicDeviceInfo.put("vern", app);
            sBasicDeviceInfo.put("os", os);
            sBasicDeviceInfo.put("osver", osv);
            sBasicDeviceInfo.put("hwBrand", Build.BRAND);
            sBasicDeviceInfo.put("hwDevice", Build.DEVICE);
            sBasicDeviceInfo.put("hwModel", Build.MODEL);
            sBasicDeviceInfo.put("hwHardware", Build.HARDWARE);
            sBasicDeviceInfo.put("hwId", Build.ID);
            sBasicDeviceInfo.put("hwSerial", Build.SERIAL);
            
            String modellet = getModel();
            if (TextUtils.isEmpty(modellet)) {
                sBasicDeviceInfo.put("model", android.os.Build.MODEL);
            } else {
                sBasicDeviceInfo.put("model", modellet);
            }
            
            String brandlet = getModel();
            if (TextUtils.isEmpty(brandlet)) {
                brandlet = android.os.Build.MANUFACTURER;
            }
            if (ReportLogUtil.isOwnBrand(brandlet)) {
                sBasicDeviceInfo.put("brand", "letv");
            } else {
                sBasicDeviceInfo.put("brand", brandlet);
            }
            
            sBasicDeviceInfo.put("ro", ro);
            sBasicDeviceInfo.put("nt", "");
            sBasicDeviceInfo.put("bundle", 0);
            sBasicDeviceInfo.put("sessionId", generateUUID());
            sBasicDeviceInfo.put("channel", getUmengKey());
            
        }
    }
    /**
     * Case-insensitive substring test: "x60 pro" becomes "X60 PRO", which contains "X60", so it
     * returns true.
     */
    public static boolean isOwnBrand(String brand) {
        if (brand != null) {
            for (int i = 0; i < ownMobilesFromWiki.length; i++) {
                if (brand.toUpperCase().contains(ownMobilesFromWiki[i])) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * The second property is read only when the first is null or empty.
     */
    public static String getModel() {
        String value = SystemProperties.get("ro.letv.product.name");
        if (value == null || "".equals(value)) {
            value = SystemProperties.get("persist.product.letv.name");
        }
        return value;
    }



    private static Map<String,Object> sBasicDeviceInfo;
    /**
     * Copies the device map, adds a fresh uuid, then adds pairs split on "&" and "=". For example,
     * "appVer=1.2&msgtype=x&pn=com.a" gives appVer "1.2", skips msgtype and turns pn into 1 or 0.
     * A pair with no value is dropped, "a=b=c" keeps "b", and a pair whose key is already in the
     * map, such as nt, replaces it. props is nested under "props".
     */
    private String generatePostMsg(String postMsg, Map<String, String> props){
        
        Map<String, Object> tmpMap = new HashMap<String, Object>();
        if (sBasicDeviceInfo == null) {
            initBasicDeviceInfo();
        }
        tmpMap.putAll(sBasicDeviceInfo);
        //uuid
        String uuid = generateUUID();
        tmpMap.put("uuid", uuid);
        
        if(postMsg != null) {
            String[] keyStrings = postMsg.split("&");
            for (int i =0; i < keyStrings.length; i++) {
                String[] k = keyStrings[i].split("=");
                String key = k[0];
                if ("msgtype".equals(key)) {
                    continue;
                }
                if (k.length >= 2) {
                    if (k[0].equalsIgnoreCase("pn")) {
                        int b = AppUtil.isSystemApp(mContext,k[1]) ? 1:0;
                        tmpMap.put(key, b);
                    } else {
                        String value = k[1];
                        tmpMap.put(key, value);
                    }
                }
            }
        }
        
        if (props != null) {
            tmpMap.put("props", props);
        }

        Gson gson = new Gson();
        return gson.toJson(tmpMap);
    }
    
    /**
     * Cached after the first success. It is the MD5 of androidId + mac as 32 lower-case hex
     * digits, with each byte padded to two digits, so 0x0a gives "0a". On an exception it returns
     * null and nothing is cached. The local cuid hides the field, so the field is written through
     * this.cuid.
     */
    public String getCuid(Context context) {
        if (cuid != null) {
            return cuid;
        }
        
        String androidId = Settings.System.getString(context.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
        
        String cuid = androidId + mac;
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(cuid.getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                if (Integer.toHexString(0xFF & digestBytes[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & digestBytes[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digestBytes[i]));
                }
            }
            this.cuid = sb.toString();
            result = this.cuid;

        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {

        }
        return result;
        
    }

    /**
     * Uses the system property when it has at least 12 characters. Otherwise it uses the Wi-Fi MAC
     * with colons removed unless that is all zeros, and failing that a generated one. If no Wi-Fi
     * info is available, the property value is returned as it is.
     */
    public String getOrGenerateMac(Context context) {
        String MACString = SystemProperties.get("net.local.mac", null);
        if (TextUtils.isEmpty(MACString) || MACString.length() < 12) {
            WifiInfo wifiInfo = null;
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                wifiInfo = wifiMgr.getConnectionInfo();
            }

            if (wifiInfo != null) {
                String wifiInfoMac = wifiInfo.getMacAddress();
                if (wifiInfoMac != null && wifiInfoMac.length() >= 12 && !"000000000000".equals(wifiInfoMac.replaceAll(":", ""))) {
                    return wifiInfoMac.replaceAll(":", "");
                } else {
                    MACString = generateMac(context);
                }
            }
        }
        return MACString;
    }

    /**
     * Twelve random decimal digits, stored under "generated_mac" in the default preferences so the
     * same value comes back on later runs; commit writes synchronously.
     */
    public static String generateMac(Context context) {
        SharedPreferences defSharedPreferences = PreferenceHelper.getDefPref(context);
        String MACString = defSharedPreferences.getString("generated_mac", null);
        if (TextUtils.isEmpty(MACString)) {
            Random mac = new Random();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(String.valueOf(mac.nextInt(10)));
            }
            MACString = sb.toString();
            SharedPreferences.Editor edit = defSharedPreferences.edit();
            edit.putString("generated_mac", MACString);
            edit.commit();
        }
        return MACString;
    }

}
