/*
 * Defines the metazone offsets that subclasses pass to the inherited readval and writeval calls.
 */
package com.eltenix.model;

import com.autochips.metazone.AtcMetazone;

class AtcMetaZoneController extends AtcMetazone {
    /**
     * Each offset is this base plus a field step; for example, USB port 1 sits at 0x10051.
     */
    private static final int ACMZ_OFFSET_BASE = 0x10000;
    protected static final int ACMZ_OFFSET_USB_PORT0 = ACMZ_OFFSET_BASE + 0x0050;
    protected static final int ACMZ_OFFSET_USB_PORT1 = ACMZ_OFFSET_BASE + 0x0051;
    protected static final int ACMZ_OFFSET_USB_MODE = ACMZ_OFFSET_BASE + 0x0052;
    protected static final int ACMZ_OFFSET_BACKCAR_IMAGE = ACMZ_OFFSET_BASE + 0x0034;
    protected static final int ACMZ_OFFSET_BACKCAR_IMAGE_SWITCH = ACMZ_OFFSET_BASE + 0x003a;
    protected static final int ACMZ_OFFSET_BACKCAR_IMAGE_BACK = ACMZ_OFFSET_BASE + 0x003b;
}
