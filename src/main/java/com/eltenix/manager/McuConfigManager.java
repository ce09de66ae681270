/*
 * Runs the configuration exchange with the MCU under command byte 0x10, and each frame starts with
 * a sub-command. The public request and send methods each pass one sub-command and its data
 * through send. Replies reach onReceive, which the constructor registers with the McuClient, and
 * go to the listener by sub-command. Set the listener before the first request, since onReceive
 * calls it without a null check.
 */
package com.eltenix.manager;

import android.content.Context;

import com.eltenix.mcu.McuClient;

import java.util.Arrays;

/**
 * 与MCU交换配置：读取MCU配置，或分包升级MCU配置
 */
public class McuConfigManager {
    private final String TAG = McuConfigManager.class.getSimpleName();
    public static final byte MSG_MCU_CONFIG_COMMAND = 0x10;//命令
    //主机发给MCU
    public static final byte GET_CONFIG = 0x01;
    public static final byte UPDATE_CONFIG = 0x02;
    public static final byte PACKAGE_COUNT = 0x03;//总包数，高字节在前
    public static final byte PACKAGE_INFO = 0x04;//包序号(2字节)+128字节数据
    public static final byte PACKAGE_FINISH = 0x05;
    //MCU发给主机
    public static final byte CONFIG_IS_NULL = 0x11;
    public static final byte CONFIG_MAX_COUNT = 0x12;//总包数
    public static final byte CONFIG_PACKAGE = 0x13;//包序号(2字节)+128字节数据
    public static final byte CONFIG_SEND_FINISH = 0x14;
    public static final byte ASK_PACKAGE_COUNT = 0x15;
    public static final byte ASK_PACKAGE = 0x16;//请求的包序号
    public static final byte UPGRADE_FINISH = 0x17;
    public static final byte UPGRADE_ERROR = 0x18;

    public interface McuConfigManagerListener {
        void notifyConfigisNull();

        void notifyConfigSendFinish();

        void notifyConfigUpgradeFinish();

        void notifyConfigReceivePackage(int count, byte[] bytes);

        void notifyConfigMaxCount(int max);

        void notifyConfigUpgradeError();

        void notifyConfigSendMaxCount();

        void notifyConfigSendCurrentCount(int currentPackage);
    }

    private McuClient mcuClient;
    private McuConfigManagerListener listener;

    public McuConfigManager(Context context) {
        mcuClient = new McuClient(TAG);
        mcuClient.Init(context);
        mcuClient.setReceiver(this::onReceive);
    }

    public void setMcuConfigManagerListener(McuConfigManagerListener listener) {
        this.listener = listener;
    }

    public void requestGetConfig() {
        send(GET_CONFIG);
    }

    public void requestUpdateMcuConfig() {
        send(UPDATE_CONFIG);
    }

    public void sendPackageCountToMcu(int count) {
        // High byte first: 300 is sent as 0x01, 0x2C; bits above the low 16 are dropped, so 65536
        // goes out as 0.
        send(PACKAGE_COUNT, (byte) ((count & 0xff00) >> 8), (byte) (count & 0xff));
    }

    /**
     * bytes must already hold the 2-byte package index and then the data, since only the
     * sub-command is put in front.
     */
    public void sendPackageInfoToMcu(byte[] bytes) {
        send(PACKAGE_INFO, bytes);
    }

    public void sendPackageInfoToMcuFinish() {
        send(PACKAGE_FINISH);
    }

    private void send(byte subCommand, byte... data) {
        byte msg[] = new byte[data.length + 1];
        msg[0] = subCommand;
        System.arraycopy(data, 0, msg, 1, data.length);
        // Counts the sub-command plus data, e.g. 1 + 2 + 128 = 131 for one package, and is passed
        // on as a single byte.
        byte length = (byte) (msg.length & 0xFF);
        mcuClient.Send2Mcu(MSG_MCU_CONFIG_COMMAND, msg, length);
    }

    /**
     * Reads bytes 1 and 2 of a frame as an unsigned 16-bit value, high first: 0x01, 0x2C gives
     * 300; the frame needs at least three bytes.
     */
    public static int readCount(byte[] data) {
        return ((data[1] & 0xff) << 8) | (data[2] & 0xff);
    }

    private void onReceive(byte cmd, byte[] data) {
        // Frames for other commands are ignored, and unknown sub-commands fall through the switch
        // with nothing done.
        if (cmd != MSG_MCU_CONFIG_COMMAND) {
            return;
        }
        switch (data[0]) {
            case CONFIG_IS_NULL:
                listener.notifyConfigisNull();
                break;
            case CONFIG_MAX_COUNT:
                listener.notifyConfigMaxCount(readCount(data));
                break;
            case CONFIG_PACKAGE:
                // The package is every byte after the 2-byte index, copied so the listener gets
                // its own array.
                listener.notifyConfigReceivePackage(readCount(data), Arrays.copyOfRange(data, 3, data.length));
                break;
            case CONFIG_SEND_FINISH:
                listener.notifyConfigSendFinish();
                break;
            case ASK_PACKAGE_COUNT:
                listener.notifyConfigSendMaxCount();
                break;
            case ASK_PACKAGE:
                listener.notifyConfigSendCurrentCount(readCount(data));
                break;
            case UPGRADE_FINISH:
                listener.notifyConfigUpgradeFinish();
                break;
            case UPGRADE_ERROR:
                listener.notifyConfigUpgradeError();
                break;
        }
    }
}
