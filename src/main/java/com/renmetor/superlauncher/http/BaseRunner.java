/*
 * Base for API calls. It builds service URLs from a system property, with a string resource as
 * default. The constructor picks an HttpTransport: direct when there is no active network or on
 * Wi-Fi, otherwise through the preferred APN's proxy if one is set. Subclasses call doGetWork to
 * run a GET, then read the result through getResponse or getResponseString.
 */
package com.renmetor.superlauncher.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import com.renmetor.superlauncher.R;

import org.json.JSONObject;

public abstract class BaseRunner {
    protected HttpTransport mTransport;

    private Context mContext;
    /**
     * When this property is unset, SystemProperties.get returns the supplied resource default.
     */
    private static String SERVICE_ADDR_KEY = "persist.letv.apiUrl";

    protected static String getIptvServiceAddr(Context ctx, String protocol){
        String rt = null;

        if ("http://".equals(protocol) || "https://".equals(protocol)){
            rt = SystemProperties.get(SERVICE_ADDR_KEY, ctx.getString(R.string.default_serv_addr));
        }else{
            throw new IllegalArgumentException();
        }
        return  protocol + rt + "/iptv/api/";
    }

    /**
     * Same rules, with a different default; a set property overrides both addresses.
     */
    protected static String getWeatherIptvServiceAddr(Context ctx, String protocol){
        String rt = null;
        if ("http://".equals(protocol) || "https://".equals(protocol)){
            rt = SystemProperties.get(SERVICE_ADDR_KEY, ctx.getString(R.string.default_weather_serv_addr));
        }else{
            throw new IllegalArgumentException();
        }

        return protocol + rt +"/iptv/api/";
    }

    public BaseRunner(String reqUrl, Context context){
        mContext = context;
        ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info==null || info.equals(null) || info.getType()== ConnectivityManager.TYPE_WIFI){
            mTransport = new HttpTransport(reqUrl);
        }else{
            try{
                // Proxy and port come from the preferred APN row, and empty strings count as
                // absent. Both are needed to use a proxy, and any exception here, including a
                // non-numeric port, falls back to a direct transport.
                Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
                        null, null, null, null);
                if(cursor!=null){
                    cursor.moveToFirst();
                    String proxyStr = null;
                    String portStr = null;
                    try{
                        proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
                        portStr = cursor.getString(cursor.getColumnIndex("port"));
                        if(proxyStr==null || proxyStr.equals(""))
                            proxyStr = null;
                        if(portStr==null || portStr.equals(""))
                            portStr = null;
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        cursor.close();
                    }

                    if(proxyStr!=null && portStr!=null){
                        mTransport = new HttpTransport(reqUrl, proxyStr, Integer.valueOf(portStr).intValue());
                    }else
                        mTransport = new HttpTransport(reqUrl);
                }else
                    mTransport = new HttpTransport(reqUrl);
            }catch(Exception e){
                e.printStackTrace();
                mTransport = new HttpTransport(reqUrl);
            }
        }
    }

    /**
     * Logs the parameters before the GET and the response after it; does nothing when there is no
     * transport.
     */
    protected void doGetWork(){
        if(mTransport!=null){
            Log.d("BaseRunner", "doGetWork, param string:"+mTransport.getParamStr());
            mTransport.doGet();
            Log.d("BaseRunner", "doGetWork, response string:"+mTransport.getResponseStr());
        }
    }

    /**
     * Meaningful only after doGetWork has run the request.
     */
    public JSONObject getResponse(){
        return mTransport.getResponse();
    }

    public String getResponseString(){
        return mTransport.getResponseStr();
    }
}
