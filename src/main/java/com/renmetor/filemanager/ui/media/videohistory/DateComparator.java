/*
 * Orders history entries by date in descending order, so newer entries sort first; equal dates
 * compare as 0, which leaves their relative order to the sort.
 */
package com.renmetor.filemanager.ui.media.videohistory;

import java.util.Comparator;

public class DateComparator implements Comparator<HistoryChild> {

    @Override
    public int compare(HistoryChild lhs, HistoryChild rhs) {
        long lDate = lhs.getDate();
        long rDate = rhs.getDate();
        if (lDate > rDate) {
            return -1;
        } else if (lDate == rDate) {
            return 0;
        } else {
            return 1;
        }
    }

}
