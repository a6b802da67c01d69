/*
 * Builds and immediately starts HTTP requests for the launcher's remote data: weather, channel and
 * programme lists, search and recommendation cards, upgrade info, IP lookup, desktop icons, play
 * URLs and image downloads. Each static method assembles a URL, and sometimes a parameter map,
 * from getHost() or another host read from a system property. It wraps that in an HttpRequest
 * together with the caller's callback and a fixed integer code. It then starts the request on the
 * shared ten-thread pool, or with plain execute() when the pool is null, and returns the running
 * request so the caller can keep a handle on it.
 */
package com.renmetor.superlauncher.http;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 工厂类，管理HttpRequest的创建
 * 提供创建不同类型的HttpRequest的统一方法
 */
public class HttpRequestFactory {
    // add a thread pool to manage those request execute concurrently
    private static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);

    /**
     * 发起获取天气的操作，返回天气request
     * @param callback
     * @param location 城市名称 北京市 为 %E5%8C%97%E4%BA%AC%E5%B8%82
     * @return request
     */
    public static HttpRequest createWeatherHttpRequest(HttpRequestCallback callback, String location) {
        // The city is concatenated as is, so callers must pass it already URL-encoded, as in the
        // javadoc example; a raw name with spaces or non-ASCII characters goes straight into the
        // query.
        String url = getHost() + "/iptv/api/box/newWeatherinfo.json?city=" + location;
        // Code 0 marks weather; there is no parameter map, and the boolean is false here as in
        // every method of this factory.
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 0, false);
        // This pool-or-execute branch is repeated in every factory method. With the pool, up to
        // ten requests run at once and further ones queue inside the fixed pool.
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void)null);
        } else {
            httpRequest.execute((Void)null);
        }
        return httpRequest;
    }

    /**
     * 发起获取云端图片的操作，返回图片request
     * @param imageUrl 图片的网络地址
     * @param callback
     * @param filePath 要存储的本地路径
     * @return request
     */
    public static HttpRequest createImageHttpRequest(HttpRequestCallback callback, String imageUrl, String filePath) {
        // trim() strips stray whitespace from the URL but throws NullPointerException on a null
        // imageUrl. The extra filePath argument selects the constructor overload that takes a
        // local destination path.
        HttpRequest httpRequest = new HttpRequest(callback, imageUrl.trim(), null, 3, false, filePath);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void)null);
        } else {
            httpRequest.execute((Void)null);
        }
        return httpRequest;
    }

    /**
     * 发起获取云端图片的操作，返回图片request
     * @param imageUrl 图片的网络地址
     * @param callback
     * @param id 请求码
     * @param filePath 要存储的本地路径
     * @return request
     */
    public static HttpRequest createRankingImageHttpRequest(HttpRequestCallback callback, String imageUrl, int id, String filePath) {
        // Unlike createImageHttpRequest, which always uses code 3, the code here comes from the
        // caller, so several downloads can be told apart by id.
        HttpRequest httpRequest = new HttpRequest(callback, imageUrl.trim(), null, id, false, filePath);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void)null);
        } else {
            httpRequest.execute((Void)null);
        }
        return httpRequest;
    }

    /**
     * 发起获取channel list的操作，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createChannelListHttpRequest(HttpRequestCallback callback,String mac) {
        // sourceId=2,5,7 is sent literally; the mac argument is appended unencoded.
        String url = getHost() + "/iptv/api/live/playlist/channellist.json?sourceId=2,5,7&mac=" + mac;
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 4, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void)null);
        } else {
            httpRequest.execute((Void)null);
        }
        return httpRequest;
    }

    /**
     * 发起获取乐视直播列表的操作，返回request
     * @param callback
     * @param channelId 频道id，拼接在请求地址末尾
     * @param channelEname 频道英文名，作为request的标识
     * @return request，channelId为空时返回null
     */

    public static HttpRequest createPlayListHttpRequest(HttpRequestCallback callback, String channelId,
            String channelEname) {
        // The live-programme host comes from its own system property, separate from getHost(); if
        // that property is unset or empty, SystemProperties.get falls back to the default.
        String url = "http://" + SystemProperties.get("persist.letv.liveApiUrl", "api.live.letv.com");
        StringBuilder cctvPlayListUrl = new StringBuilder();

        // Stays null when channelId is null or empty, so callers must null-check the result; no
        // request is created or started in that case.
        HttpRequest httpRequest = null;
        if (!TextUtils.isEmpty(channelId)) {
            cctvPlayListUrl.append(url);
            cctvPlayListUrl.append("/v1/playbill/wholeday/1014/");
            cctvPlayListUrl.append(channelId);
            String playlistUrl = cctvPlayListUrl.toString();
            // The trailing 400 picks a constructor overload with an extra integer;
            // createCCTVPlayListHttpRequest uses the same overload with 600.
            httpRequest = new HttpRequest(callback, playlistUrl, null, 5, false, 400);
            // The English channel name is stored on the request, not in the URL, so whoever
            // receives the result can match it back to its channel.
            httpRequest.setIdentifier(channelEname);
            if (mThreadPool != null) {
                httpRequest.executeOnExecutor(mThreadPool, (Void) null);
            } else {
                httpRequest.execute((Void) null);
            }
        }
        return httpRequest;
    }

    /**
     * 发起获取CCTV播放列表，返回request
     * @param callback
     * @param channel
     * @return request
     */
    public static HttpRequest createCCTVPlayListHttpRequest(HttpRequestCallback callback, ChannelModel channel) {
        String remoteURL = getHost();
        // The date string comes from Utilities and is inserted unencoded as the date parameter.
        String nowtime = Utilities.getCurrentDateString();
        StringBuilder url = new StringBuilder();
        url.append(remoteURL);
        url.append("/iptv/api/live/programs.json");
        url.append("?");

        url.append("date=" + nowtime);
        // The ampersand is appended before knowing whether a url parameter follows. With a null
        // channel or null epg_url, the query ends in "date=...&".
        url.append("&");
        if (channel != null) {
            try {
                if (channel.epg_url != null) {
                    url.append("url=");
                    // The EPG address is itself a URL, so it is percent-encoded to keep its own
                    // ':', '/', '?' and '&' from breaking this query string.
                    url.append(URLEncoder.encode(channel.epg_url, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // On the encoding failure the url parameter may be left half-written; the request
                // is still built and started.
                e.printStackTrace();
            }
        }
        String cctvPlayListUrl = url.toString();
        HttpRequest httpRequest = new HttpRequest(callback, cctvPlayListUrl, null, 25,
                false, 600);
        if (channel != null) {
            // The identifier is only set when a channel exists, so a request built from a null
            // channel carries none.
            httpRequest.setIdentifier(channel.channel_ename);// 保存channel 的name
        }
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 发起搜索视频，返回request
     * @param callback
     * @param wd 检索字段 = %E9%82%A3%E5%B9%B4%E6%88%91%E4%BB%AC%E5%AF%B9%E8%A7%86
     * @param ps 每页个数必须写
     * @return request
     */
    public static HttpRequest createSearchHttpRequest(HttpRequestCallback callback, String wd, String ps) {
        String remoteURL = getHost();
        // Pipe-separated field list that the path segment asks the search service to return.
        String path = "name|subName|poster20|postS1|viewPic|categoryName|videoType|videoPic|aid|vid|url|category|pushFlag|src|payPlatform|dataType";

        StringBuilder url = new StringBuilder();
        url.append(remoteURL);
        url.append("/iptv/api/box/ns/");
        try {
            // URLEncoder turns each '|' into %7C, so the path segment becomes
            // name%7CsubName%7Cposter20..., followed by .json.
            url.append(URLEncoder.encode(path, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url.append(".json");

        String searchUrl = url.toString();

        // Search parameters travel in this map, passed as the constructor's third argument, rather
        // than in the URL. wd and ps are the only caller-supplied values; pn is fixed at "1", so
        // only the first page is requested.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("dt", "1,2");
        data.put("pn", "1");
        data.put("ps", ps);
        data.put("or", "9");
        data.put("wd", wd);
        data.put("ph", "-121");
        data.put("from", "tv1000");
        data.put("ver", "custom");
        data.put("mix", "1");
        data.put("hl", "0");
        data.put("src", "1");
        // The device MAC is sent as userFlag.
        data.put("userFlag", DeviceUtil.getMac());
        // Code 7 marks search results.
        HttpRequest httpRequest = new HttpRequest(callback, searchUrl, data, 7, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 热点搜索，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createHotSearchHttpRequest(HttpRequestCallback callback) {
        // The recommendation methods below differ only in card_id (102 to 106) and in their
        // request codes (14 to 18); each asks for 12 items on platform tv.
        String url = getHost() + "/iptv/api/box/leso2recommend/new.json?card_id=102&platform=tv&num=12&src=1";
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 14, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 发起查询电影列表的操作，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createMovieHttpRequest(HttpRequestCallback callback) {
        String url = getHost() + "/iptv/api/box/leso2recommend/new.json?card_id=103&platform=tv&num=12&src=1";
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 15, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 发起查询肥皂剧列表的操作，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createSoapOperaHttpRequest(HttpRequestCallback callback) {
        String url = getHost() + "/iptv/api/box/leso2recommend/new.json?card_id=104&platform=tv&num=12&src=1";
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 16, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 发起查询动漫列表的操作，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createAnimeHttpRequest(HttpRequestCallback callback) {
        String url = getHost() + "/iptv/api/box/leso2recommend/new.json?card_id=105&platform=tv&num=12&src=1";
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 17, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 发起查询综艺列表的操作，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createVarietyHttpRequest(HttpRequestCallback callback) {
        String url = getHost() + "/iptv/api/box/leso2recommend/new.json?card_id=106&platform=tv&num=12&src=1";
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 18, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 按用户uid获取推荐列表，返回request
     * @param callback
     * @return request
     */
    public static HttpRequest createYouLikeHttpRequest(HttpRequestCallback callback, String uid, String userFlag) {
        // Uses the same card_id=102 as the hot-search request but with code 19, so the two results
        // can still be distinguished. The uid is concatenated unencoded.
        String url = getHost() + "/iptv/api/box/leso2recommend/new.json?uid=" + uid
                + "&card_id=102&platform=tv&num=12&src=1";
        HttpRequest httpRequest = new HttpRequest(callback, url, null, 19, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     * 请求升级信息
     * @param callback
     * @return request
     */
    public static HttpRequest createUpgradeInfoHttpRequest(HttpRequestCallback callback, String packageName, String mac,
            String currentVerion) {
        String url = getHost() + "/iptv/api/apk/getUpgradeProfile.json";
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        // Example: package com.x, version 1.0 and mac 00:11 yield
        // ...getUpgradeProfile.json?package=com.x&version=1.0&model=UI&type=3rd&mac=00:11; none of
        // the values are encoded.
        urlBuilder.append("?package=").append(packageName);
        urlBuilder.append("&version=").append(currentVerion);
        urlBuilder.append("&model=").append("UI");
        urlBuilder.append("&type=").append("3rd");
        urlBuilder.append("&mac=").append(mac);

        String updateUrl = urlBuilder.toString();
        // Code 21 marks upgrade info.
        HttpRequest httpRequest = new HttpRequest(callback, updateUrl, null, 21, false);
        if (mThreadPool != null) {
            httpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            httpRequest.execute((Void) null);
        }
        return httpRequest;
    }

    /**
     *
     * @return the string of host
     */
    public static String getHost() {
        return "http://" + SystemProperties.get("persist.letv.apiUrl", "api.hdtv.letv.com");
    }

    /**
     *
     * @param callback
     * @param url 发送请求的目的地址
     * @return request
     */
    public static HttpRequest createMovieDetailHttpRequest(HttpRequestCallback callback, String url) {
        // The URL is used exactly as given, with no host prefix and no trimming; code 22 marks
        // movie detail.
        HttpRequest movieDetailHttpRequest = new HttpRequest(callback, url, null, 22,
                false);
        if (mThreadPool != null) {
            movieDetailHttpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            movieDetailHttpRequest.execute((Void) null);
        }
        return movieDetailHttpRequest;
    }

    /**
     * Same as createMovieDetailHttpRequest except for code 23, which lets an episode result be
     * told apart from a movie-detail result.
     */
    public static HttpRequest createEpisodeHttpRequest(HttpRequestCallback callback, String url) {
        HttpRequest episodeHttpRequest = new HttpRequest(callback, url, null, 23, false);
        if (mThreadPool != null) {
            episodeHttpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            episodeHttpRequest.execute((Void) null);
        }
        return episodeHttpRequest;
    }

    public static HttpRequest createIpHttpRequest(HttpRequestCallback callback) {
        // IP lookup reads its own host property instead of using getHost(), and asks for a JSON
        // response; it uses code 26.
        String url = "http://" + SystemProperties.get("persist.letv.ipLookupUrl", "int.dpool.sina.com.cn")
                + "/iplookup/iplookup.php?format=json";
        HttpRequest ipHttpRequest = new HttpRequest(callback, url, null, 26, false);
        if (mThreadPool != null) {
            ipHttpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            ipHttpRequest.execute((Void) null);
        }
        return ipHttpRequest;
    }

    public static HttpRequest createAppIconListHttpRequest(HttpRequestCallback callback, String resolution) {
        // The resolution string is appended unencoded; code 27 marks the desktop icon list.
        String url = getHost() + "/iptv/api/appdeskicon/getAppDeskIcons.json" + "?resolution=" + resolution;
        HttpRequest appIconHttpRequest = new HttpRequest(callback, url, null, 27, false);
        if (mThreadPool != null) {
            appIconHttpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            appIconHttpRequest.execute((Void) null);
        }
        return appIconHttpRequest;
    }

    public static HttpRequest createPlayUrl(HttpRequestCallback callback) {
        // No query parameters are sent; code 28 marks the play URL list.
        String url = getHost() + "/iptv/api/box/getPadPlayUrlList.json";
        HttpRequest playUrlHttpRequest = new HttpRequest(callback, url, null, 28, false);
        if (mThreadPool != null) {
            playUrlHttpRequest.executeOnExecutor(mThreadPool, (Void) null);
        } else {
            playUrlHttpRequest.execute((Void) null);
        }
        return playUrlHttpRequest;
    }

}
