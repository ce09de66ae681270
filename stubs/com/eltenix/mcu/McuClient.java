/*
 * Stand-in for the link to the MCU (stubs/): logs each frame it is sent and,
 * as the MCU, answers the configuration exchange of McuConfigManager. The MCU keeps
 * one configuration (none at first) and answers from its own thread, one frame at a
 * time with a short pause, as over its serial line.
 */
package com.eltenix.mcu;

import android.content.Context;
import android.util.Log;

import com.eltenix.common.XUtils;
import com.eltenix.manager.McuConfigManager;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class McuClient {
    private static final String TAG = McuClient.class.getSimpleName();
    private static final int PAUSE_MS = 20;
    private static final ExecutorService mcu = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mcu");
        thread.setDaemon(true);
        return thread;
    });
    //only touched on the MCU's thread
    private static byte[][] config;
    private static byte[][] upgrade;

    private final String name;
    private BiConsumer<Byte, byte[]> receiver;

    public McuClient(String name) {
        this.name = name;
    }

    public void Init(Context context) {
        Log.i(TAG, name + " Init");
    }

    public void DeInit(Context context) {
        Log.i(TAG, name + " DeInit");
        receiver = null;
    }

    /**
     * Hands each frame that comes back from the MCU on: the command and its data.
     */
    public void setReceiver(BiConsumer<Byte, byte[]> receiver) {
        this.receiver = receiver;
    }

    public void Send2Mcu(byte cmd, byte[] data, byte length) {
        byte[] frame = Arrays.copyOf(data, length & 0xFF);
        Log.i(TAG, name + " -> MCU cmd " + XUtils.ByteArrToHex(new byte[]{cmd}) + " data " + XUtils.ByteArrToHex(frame));
        BiConsumer<Byte, byte[]> to = receiver;
        if (cmd == McuConfigManager.MSG_MCU_CONFIG_COMMAND && to != null) {
            mcu.execute(() -> answer(to, frame));
        }
    }

    private static void answer(BiConsumer<Byte, byte[]> to, byte[] frame) {
        switch (frame[0]) {
            case McuConfigManager.GET_CONFIG:
                if (config == null) {
                    reply(to, McuConfigManager.CONFIG_IS_NULL, 0, null);
                    break;
                }
                reply(to, McuConfigManager.CONFIG_MAX_COUNT, config.length, null);
                for (int i = 0; i < config.length; i++) {
                    reply(to, McuConfigManager.CONFIG_PACKAGE, i, config[i]);
                }
                reply(to, McuConfigManager.CONFIG_SEND_FINISH, 0, null);
                break;
            case McuConfigManager.UPDATE_CONFIG:
                upgrade = null;
                reply(to, McuConfigManager.ASK_PACKAGE_COUNT, 0, null);
                break;
            case McuConfigManager.PACKAGE_COUNT:
                upgrade = new byte[McuConfigManager.readCount(frame)][];
                if (upgrade.length == 0) {
                    upgrade = null;
                    reply(to, McuConfigManager.UPGRADE_ERROR, 0, null);
                } else {
                    reply(to, McuConfigManager.ASK_PACKAGE, 0, null);
                }
                break;
            case McuConfigManager.PACKAGE_INFO:
                int index = McuConfigManager.readCount(frame);
                upgrade[index] = Arrays.copyOfRange(frame, 3, frame.length);
                if (index + 1 < upgrade.length) {
                    reply(to, McuConfigManager.ASK_PACKAGE, index + 1, null);
                }
                break;
            case McuConfigManager.PACKAGE_FINISH:
                boolean complete = upgrade != null && !Arrays.asList(upgrade).contains(null);
                if (complete) {
                    config = upgrade;
                }
                upgrade = null;
                reply(to, complete ? McuConfigManager.UPGRADE_FINISH : McuConfigManager.UPGRADE_ERROR, 0, null);
                break;
        }
    }

    /**
     * One frame back: the sub-command, a 2-byte value where the exchange has one, then the package.
     */
    private static void reply(BiConsumer<Byte, byte[]> to, byte subCommand, int value, byte[] data) {
        byte[] frame = new byte[3 + (data == null ? 0 : data.length)];
        frame[0] = subCommand;
        frame[1] = (byte) ((value & 0xff00) >> 8);
        frame[2] = (byte) (value & 0xff);
        if (data != null) {
            System.arraycopy(data, 0, frame, 3, data.length);
        }
        try {
            Thread.sleep(PAUSE_MS);
        } catch (InterruptedException e) {
            return;
        }
        to.accept(McuConfigManager.MSG_MCU_CONFIG_COMMAND, frame);
    }
}
