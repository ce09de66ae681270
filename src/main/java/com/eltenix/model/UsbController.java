/*
 * Stores USB settings in METAZONE through the inherited writeval, writing each enum's ordinal at
 * the offset of the chosen port: protocol 2.0 is 0 and 1.1 is 1, host is 0 and device is 1.
 */
package com.eltenix.model;

public class UsbController extends AtcMetaZoneController {

    public enum UsbPort {
        eUSB_PORT0, eUSB_PORT1
    }

    /**
     * 写入METAZONE的值即序号：0为2.0，1为1.1
     */
    public enum UsbProtocol {
        eUSB_PROTOCOL_20, eUSB_PROTOCOL_11
    }

    /**
     * 0:host 1:device
     */
    public enum UsbMode {
        eUSB_MODE_HOST, eUSB_MODE_DEVICE
    }

    public void setUsbProtocol(UsbPort port, UsbProtocol protocol) {
        writeval(port == UsbPort.eUSB_PORT0 ? ACMZ_OFFSET_USB_PORT0 : ACMZ_OFFSET_USB_PORT1, protocol.ordinal());
    }

    public void setUsbMode(UsbMode mode) {
        writeval(ACMZ_OFFSET_USB_MODE, mode.ordinal());
    }
}
