package com.letv.tvos.appstore.ranklistsdk.appmodule.basemodule.model;

import java.io.Serializable;
import java.util.Map;

/**
 * An app of the store as the rank lists give it: its icons come in several sizes, keyed by their
 * edge in pixels.
 */
public class AppDetailsModel implements Serializable {

    public String name;
    public String packageName;
    public long downCount;
    public long zanCount;
    public Map<String, String> icons;

    /** The smallest icon at least px wide, else the largest there is; null without icons. */
    public String getRightableIconUrl(int px) {
        String best = null;
        int bestSize = -1;
        if (icons != null) {
            for (Map.Entry<String, String> icon : icons.entrySet()) {
                int size = Integer.parseInt(icon.getKey());
                boolean fits = size >= px;
                boolean bestFits = bestSize >= px;
                if (best == null || (fits && (!bestFits || size < bestSize)) || (!fits && !bestFits && size > bestSize)) {
                    best = icon.getValue();
                    bestSize = size;
                }
            }
        }
        return best;
    }
}
