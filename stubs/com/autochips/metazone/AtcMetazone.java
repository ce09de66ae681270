/*
 * Stand-in for the SoC's METAZONE partition (stubs/): keeps one value per offset,
 * shared by every instance, as the one partition on the unit does.
 */
package com.autochips.metazone;

import java.util.HashMap;
import java.util.Map;

public class AtcMetazone {
    private static final Map<Integer, Integer> partition = new HashMap<>();

    public void readval(int offset, int[] data) {
        synchronized (partition) {
            data[0] = partition.getOrDefault(offset, 0);
        }
    }

    public void writeval(int offset, int value) {
        synchronized (partition) {
            partition.put(offset, value);
        }
    }
}
