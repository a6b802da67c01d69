/*
 * Loads channel metadata from two sources and orders channel lists. parseChannelClassSort reads an
 * XML asset into the static categoryMap, categoryIDList and deleteChannelList. sortChannel then
 * reads those fields to drop deleted channels and group the rest, so the parse has to run first,
 * or every channel lands in the default group. loadDefinedChannel separately reads a plain text
 * file of name and URL lines into maps the caller supplies. The static state is never reset here,
 * except that a <sort> or <delete> element replaces its map or list.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.renmetor.superlauncher.model.ChannelBaseStruct;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ChannelStreamMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 资源文件加载工具类（频道分类排序、自定义频道等）
 */
public class LoadAssets {

    public static String TAG = "LoadAssets";

    private static String XML_TAG_SORT = "sort";
    private static String XML_TAG_CATEGORY = "category";
    private static String XML_TAG_CHANNEL = "channel";
    private static String XML_TAG_DELETE = "delete";
    private static String XML_TAG_ID = "id";

    /**
     * Null until a <delete> element is parsed. From then on, every <channel> goes here instead of
     * into a category, and sortChannel skips channels whose channel_ename appears in it.
     */
    public static ArrayList<String> deleteChannelList = null;
    /**
     * Maps a category id to its channel ename list, in document order; a new map is created each
     * time <sort> is seen.
     */
    public static Map<String, ArrayList<String>> categoryMap = null;
    /**
     * Category ids in the order their closing tags were met; sortChannel walks categories in this
     * order, and a repeated parse appends to this list rather than replacing it.
     */
    public static ArrayList<String> categoryIDList = new ArrayList<String>();

    /**
     * Walks the pull-parser events once; getName is null for text events, but only the tag cases
     * read it. The expected shape is <sort> holding <category id> elements with <channel id>
     * children, followed by a <delete> element whose <channel id> children name removed channels.
     * A <delete> placed before a category would send that category's channels to the delete list.
     */
    public static void parseChannelClassSort(Context cxt, String xmlPath) {
        XmlPullParser parser = Xml.newPullParser();
        InputStream input = null;
        try {
            input = cxt.getResources().getAssets().open(xmlPath);
            parser.setInput(input, "utf-8");
            int event;
            String category = null;
            ArrayList<String> channelList = null;
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    if (name.equals(XML_TAG_SORT)) {
                        categoryMap = new HashMap<String, ArrayList<String>>();
                    } else if (name.equals(XML_TAG_CATEGORY)) {
                        category = parser.getAttributeValue(null, XML_TAG_ID);
                        channelList = new ArrayList<String>();
                    } else if (name.equals(XML_TAG_CHANNEL)) {
                        // channels inside <delete> go to the delete list once it exists
                        if (deleteChannelList == null) {
                            channelList.add(parser.getAttributeValue(null,
                                    XML_TAG_ID));
                        } else {
                            deleteChannelList.add(parser.getAttributeValue(
                                    null, XML_TAG_ID));
                        }
                    } else if (name.equals(XML_TAG_DELETE)) {
                        deleteChannelList = new ArrayList<String>();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // A category is stored only at its end tag, so a category whose end tag is
                    // never reached is not recorded.
                    if (name.equalsIgnoreCase(XML_TAG_CATEGORY)
                            && channelList != null) {
                        categoryIDList.add(category);
                        categoryMap.put(category, channelList);
                    }
                    break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A missing asset or malformed XML is logged and ends the parse, and whatever reached
            // the static fields by then stays there.
            LetvLog.d(TAG, "parseChannelClassSort: cause Exception", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new list grouped in a fixed order: category 11, 12, 13, 14, then channels with
     * sourceId 5 or 7 (given class 15). channelClass is rewritten in place on the input objects.
     * Example: input A(sourceId 5), B, C, D, with categoryIDList [12, 11], 11 -> [C] and 12 ->
     * [B], gives C, B, D, A. Groups are joined in fixed order, not in categoryIDList order, and D,
     * which no category lists, falls into group 14.
     */
    public static List<ChannelBaseStruct.Channellist> sortChannel(
            List<ChannelBaseStruct.Channellist> channelList) {
        List<ChannelBaseStruct.Channellist> allList = new ArrayList<ChannelBaseStruct.Channellist>();
        List<ChannelBaseStruct.Channellist> cctvList = new ArrayList<ChannelBaseStruct.Channellist>();
        List<ChannelBaseStruct.Channellist> sltvList = new ArrayList<ChannelBaseStruct.Channellist>();
        List<ChannelBaseStruct.Channellist> HDtvList = new ArrayList<ChannelBaseStruct.Channellist>();
        List<ChannelBaseStruct.Channellist> latvList = new ArrayList<ChannelBaseStruct.Channellist>();
        List<ChannelBaseStruct.Channellist> letvList = new ArrayList<ChannelBaseStruct.Channellist>();
        Map<String, ChannelBaseStruct.Channellist> tvMap = new HashMap<String, ChannelBaseStruct.Channellist>();
        for (ChannelBaseStruct.Channellist channel : channelList) {
            // Deleted channels are dropped before anything else, so they never reach any group.
            if (deleteChannelList != null) {
                if (deleteChannelList.contains(channel.channel.channel_ename)) {
                    continue;
                }
            }

            // Channels with sourceId 5 or 7 bypass the category lookup and keep their input order.
            if (channel.channel.sourceId != null
                    && (channel.channel.sourceId.equals("5") || channel.channel.sourceId
                            .equals("7"))) {
                channel.channel.channelClass = "15";
                letvList.add(channel);
                continue;
            }
            // Keyed by channel_ename, so of two channels with the same ename only the later one
            // survives here.
            tvMap.put(channel.channel.channel_ename, channel);
        }

        // Only categories 11 to 14 place channels. Enames listed under any other category are
        // ignored, and those channels stay in tvMap. Because of remove(), a channel named in two
        // categories goes to the first one walked.
        for (String category : categoryIDList) {
            ArrayList<String> temp = categoryMap.get(category);
            if (temp != null && temp.size() > 0) {
                for (String c : temp) {
                    if ("11".equals(category)) {
                        if (tvMap.containsKey(c)) {
                            ChannelBaseStruct.Channellist channel = tvMap
                                    .remove(c);
                            channel.channel.channelClass = "11";
                            cctvList.add(channel);
                        }
                    } else if ("12".equals(category)) {
                        if (tvMap.containsKey(c)) {
                            ChannelBaseStruct.Channellist channel = tvMap
                                    .remove(c);
                            channel.channel.channelClass = "12";
                            sltvList.add(channel);
                        }
                    } else if ("13".equals(category)) {
                        if (tvMap.containsKey(c)) {
                            ChannelBaseStruct.Channellist channel = tvMap
                                    .remove(c);
                            channel.channel.channelClass = "13";
                            HDtvList.add(channel);
                        }
                    } else if ("14".equals(category)) {
                        if (tvMap.containsKey(c)) {
                            ChannelBaseStruct.Channellist channel = tvMap
                                    .remove(c);
                            channel.channel.channelClass = "14";
                            latvList.add(channel);
                        }
                    }
                }
            }
        }

        // Channels that no category claimed join group 14 after the listed ones, in HashMap
        // iteration order rather than input order.
        if (tvMap.size() > 0) {
            Iterator<String> iter = tvMap.keySet().iterator();
            while (iter.hasNext()) {
                ChannelBaseStruct.Channellist channel = tvMap.get(iter.next());
                channel.channel.channelClass = "14";
                latvList.add(channel);
            }
        }
        allList.addAll(cctvList);
        allList.addAll(sltvList);
        allList.addAll(HDtvList);
        allList.addAll(latvList);
        allList.addAll(letvList);

        return allList;
    }

    /**
     * Each non-blank line becomes one channel and one stream. A line containing an ASCII comma is
     * split on it; otherwise a line with a full-width comma is split on that; otherwise the line
     * is split on spaces. For comma lines, the first field is the name, the second is the URL, and
     * any later fields are ignored. A missing file or a directory path does nothing, and any
     * exception stops reading the remaining lines.
     */
    public static void loadDefinedChannel(Map<String, ChannelModel> map,
            Map<String, ChannelStreamMode> streamMap, String filePath) {
        try {
            String encoding = "UTF-8";
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), encoding);
                BufferedReader bufferedReader = new BufferedReader(read);
                try {
                String lineTxt = null;
                ChannelModel cm;
                ChannelStreamMode stream;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    if (lineTxt.trim().length() > 0) {
                        int num = 0;
                        String[] txt;
                        if (lineTxt.contains(",")) {
                            txt = lineTxt.split(",");
                            num = 2;
                        } else if (lineTxt.contains("，")) {
                            txt = lineTxt.split("，");
                            num = 2;
                        } else {
                            // space separated: move the non-blank tokens to the front
                            txt = lineTxt.split(" ");
                            // Example: "My  Channel u" splits into [My, "", Channel, u], and this
                            // loop packs it into [My, Channel, u, u] with num 3; only the first
                            // num entries are read afterwards.
                            for (int i = 0; i < txt.length; i++) {
                                if (txt[i].trim().length() > 0) {
                                    txt[num] = txt[i];
                                    num++;
                                }
                            }
                        }

                        // Space-separated lines need at least two tokens: the last is the URL
                        // and the ones before it make the name.
                        if (num >= 2) {
                            cm = new ChannelModel();
                            // Every channel loaded from the file gets the same fixed class and
                            // sourceId, whatever the line says.
                            cm.channelClass = "5";
                            cm.sourceId = "1111";
                            // Comma lines take the name and URL directly. Space lines join every
                            // token before the last with no separator, so the example above gives
                            // the name MyChannel and the URL u. In both cases all whitespace
                            // inside the name is removed.
                            if (num == 2) {
                                cm.channelName = new String(txt[0].replaceAll(
                                        "\\s", "").getBytes("UTF-8"), "UTF-8");
                                cm.streamUrl = txt[1].trim();
                            } else {
                                cm.channelName = new String(TextUtils.join("", Arrays.copyOf(txt, num - 1)).replaceAll(
                                        "\\s", "").getBytes("UTF-8"), "UTF-8");
                                cm.streamUrl = txt[num - 1].trim();
                            }
                            // channel_ename and channelId both come from CharUtil.stringToMD5 of
                            // the cleaned name, and both maps below are keyed from that value.
                            cm.channelName = CharUtil
                                    .removeIllegalCharacter(cm.channelName);
                            cm.channel_ename = CharUtil
                                    .stringToMD5(cm.channelName);
                            cm.channelId = cm.channel_ename;
                            LetvLog.d(TAG, "-----channelName="
                                    + cm.channelName + ";length="
                                    + cm.channelName.length() + ";bytes="
                                    + cm.channelName.getBytes()
                                    + ";      ename=" + cm.channel_ename
                                    + ";          streamUrl=" + cm.streamUrl);

                            stream = new ChannelStreamMode();
                            stream.channelEname = cm.channel_ename;
                            // The stream key hashes ename plus URL, so a second URL for the same
                            // name is hashed from different input and stored as its own stream.
                            stream.rate = CharUtil.stringToMD5(cm.channel_ename
                                    + cm.streamUrl);
                            stream.tv = cm.streamUrl;
                            stream.rate_type = "1111";

                            // The first line for an ename supplies the channel model. A later line
                            // with that ename adds only its stream, and only when the stream key
                            // is new, so an existing stream is left untouched.
                            if (map.containsKey(cm.channel_ename)) {
                                if (!streamMap.containsKey(stream.rate)) {
                                    streamMap.put(stream.rate, stream);
                                }
                            } else {
                                streamMap.put(stream.rate, stream);
                                map.put(cm.channel_ename, cm);
                            }

                        }
                    }
                }
                } finally {
                    // The reader is closed whether or not reading ends with an exception.
                    read.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
