/*
 * Holds a comparator that orders maps by the int value stored under one key, largest first.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

import java.util.Comparator;
import java.util.Map;

public class ProjectUtil {

    public static class SortIntBySpecifyInvert implements Comparator {
        String mSortId = null;

        public SortIntBySpecifyInvert(String id) {
            super();
            mSortId = id;
        }

        public int compare(Object arg0, Object arg1) {
            int key1 = (int) (((Map) arg0).get(mSortId));
            int key2 = (int) (((Map) arg1).get(mSortId));

            // The reversed difference puts 5 before 3; a missing key or a non-Integer value throws
            // when cast.
            return key2 - key1;
        }
    }
}
