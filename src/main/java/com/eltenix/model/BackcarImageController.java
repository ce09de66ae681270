/*
 * Reads and writes the back-car image value in the metazone through the inherited readval and
 * writeval, can also copy a written value to the backup offset, and opens the image by writing
 * 0x01 to the switch offset.
 */
package com.eltenix.model;

public class BackcarImageController extends AtcMetaZoneController {

    public int readBackCarImage() {
        int[] data = new int[1];
        readval(ACMZ_OFFSET_BACKCAR_IMAGE, data);
        if (data.length <= 0) {
            data[0] = 0;
        }
        return data[0];
    }

    public void writeBackCarImage(int data, boolean b) {
        writeval(ACMZ_OFFSET_BACKCAR_IMAGE, data);
        if (b) {
            writeval(ACMZ_OFFSET_BACKCAR_IMAGE_BACK, data);
        }
    }

    public void openBackCarImage() {
        writeval(ACMZ_OFFSET_BACKCAR_IMAGE_SWITCH, 0X01);
    }
}
