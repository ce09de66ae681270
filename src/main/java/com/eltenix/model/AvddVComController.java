/*
 * Sends one-setting commands to the MCU. Each setter builds a two-byte payload, a selector byte
 * and a value, and sends it under the shared command byte through an McuClient that is initialized
 * in the constructor. Boolean settings are sent as 0x01 or 0x00. release() calls DeInit on that
 * client with the stored context.
 */
package com.eltenix.model;

import android.content.Context;

import com.eltenix.mcu.McuClient;

public class AvddVComController {
    private final String TAG = AvddVComController.class.getSimpleName();
    /**
     * Every setter sends this same command byte; the selector constants below go in msg[0] to say
     * which setting msg[1] changes.
     */
    public static final byte MSG_AVDD_COM_COMMAND = 0x0f;//命令
    public static final byte AVDD = 0x02;//模拟IIC控制
    public static final byte VCOM = 0x03;//模拟IIC控制
    public static final byte COLOR_LIGHT = 0x04;//彩灯灯条状态
    public static final byte MCU_LOG = 0x09;
    public static final byte LITTILE_LIGHT = 0x08;

    private McuClient mcuClient;
    private Context context;

    public AvddVComController(Context context) {
        this.context = context;

        // Must run here, because every setter dereferences mcuClient without a null check.
        init(context);
    }

    public void setVcom(byte bConfig) {
        byte msg[] = new byte[2];
        msg[0] = VCOM;
        msg[1] = bConfig;
        // The length sent with the payload is the array size, which is 2 for every setter here.
        byte length = (byte) (msg.length & 0xFF);
        mcuClient.Send2Mcu(MSG_AVDD_COM_COMMAND, msg, length);
    }

    public void setAvdd(byte bConfig) {
        byte msg[] = new byte[2];
        msg[0] = AVDD;
        msg[1] = bConfig;
        byte length = (byte) (msg.length & 0xFF);
        mcuClient.Send2Mcu(MSG_AVDD_COM_COMMAND, msg, length);
    }

    public void setLittleLight(boolean b) {
        byte bConfig = (byte) (b ? 0x01 : 0x00);
        byte msg[] = new byte[2];
        msg[0] = LITTILE_LIGHT;
        msg[1] = bConfig;
        byte length = (byte) (msg.length & 0xFF);
        mcuClient.Send2Mcu(MSG_AVDD_COM_COMMAND, msg, length);
    }

    public void setColorLight(boolean b) {
        byte bConfig = (byte) (b ? 0x01 : 0x00);
        byte msg[] = new byte[2];
        msg[0] = COLOR_LIGHT;
        msg[1] = bConfig;
        byte length = (byte) (msg.length & 0xFF);
        mcuClient.Send2Mcu(MSG_AVDD_COM_COMMAND, msg, length);
    }


    public void setMCULog(boolean b) {
        byte bConfig = (byte) (b ? 0x01 : 0x00);
        byte msg[] = new byte[2];
        msg[0] = MCU_LOG;
        msg[1] = bConfig;
        byte length = (byte) (msg.length & 0xFF);
        mcuClient.Send2Mcu(MSG_AVDD_COM_COMMAND, msg, length);
    }

    private void init(Context context) {
        // The client is created with a fixed name and then initialized with the constructor's
        // context.
        mcuClient = new McuClient("WheelKeyLearn");
        mcuClient.Init(context);
    }

    public void release() {
        mcuClient.DeInit(context);
    }

}
