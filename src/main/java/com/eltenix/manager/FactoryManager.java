/*
 * Wraps the factory settings for the process: each setter stores its value through a
 * GlobaldataManager opened with ContentData.TAB_FACTORY_SETTINGS and, for many settings, also
 * applies it to hardware through the USB, display, metazone or MCU controllers, or copies it into
 * a persistent system property. Getters only read back stored values. One instance is created
 * lazily with the application context. The Handler it passes to GlobaldataManager turns any
 * message it receives into a notifyRefreshUI call on the static listener, so setListener and
 * releaseFactoryManager affect every user of the shared instance.
 */
package com.eltenix.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;

import com.eltenix.globallib.contentprovider.ContentData;
import com.eltenix.globallib.globaldatamanager.GlobaldataManager;
import com.eltenix.model.AvddVComController;
import com.eltenix.model.BackcarImageController;
import com.eltenix.model.DisplayController;
import com.eltenix.model.UsbController;

public class FactoryManager {
    private Context context;
    /**
     * Static, so one listener serves the whole process; it is replaced by the last setListener
     * call and cleared by releaseFactoryManager.
     */
    private static FactoryManagerListener factoryManagerListener;
    private static FactoryManager instance;
    /**
     * Static but assigned in the constructor, which runs only once because the constructor is
     * reached only through getFactoryManager.
     */
    private static GlobaldataManager globaldataManager;
    public static final String PERSIST_KEY_AUTOPLAY = "persist.eltenix.autoplay";
    private static final String PERSIST_KEY_BACKCARLINE = "persist.eltenix.backcarline";

    public interface FactoryManagerListener {
        void notifyRefreshUI();
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the first
     * getFactoryManager call must come from a thread that has one. The message contents are
     * ignored, and any message at all causes a UI refresh.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (factoryManagerListener != null) {
                factoryManagerListener.notifyRefreshUI();
            }
        }
    };

    private FactoryManager(Context context) {
        this.context = context;
        // GlobaldataManager must exist before the next line, because the property value is read
        // from it.
        globaldataManager = new GlobaldataManager(context.getApplicationContext(), this.mHanlder, ContentData.TAB_FACTORY_SETTINGS);
        // Seeds the back-car line property at startup from the stored back-car track flag, written
        // as the text "true" or "false".
        SystemProperties.set(PERSIST_KEY_BACKCARLINE, String.valueOf(globaldataManager.getBackCarTrack()));
        // Created in the constructor because the AVDD, VCOM, button light and MCU log setters use
        // it without a null check.
        avddVComController = new AvddVComController(context);
    }

    public static FactoryManager getFactoryManager(Context context) {
        // First call creates the instance; later calls return it and ignore their context
        // argument.
        if (instance == null) {
            instance = new FactoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(FactoryManagerListener factoryManagerListener) {
        // Goes through the singleton, but the assignment lands in the static field, so calling it
        // on any reference has the same effect.
        instance.setFactoryManagerListener(factoryManagerListener);
    }

    private void setFactoryManagerListener(FactoryManagerListener factoryManagerListener) {
        FactoryManager.factoryManagerListener = factoryManagerListener;
    }

    public static void releaseFactoryManager() {
        // Clears only the listener; the instance and its controllers stay alive. getFactoryManager
        // must have run first, since instance is dereferenced directly.
        instance.setFactoryManagerListener(null);
    }

    public void setUsbRate(byte nVal) {
        UsbController mUsbController = new UsbController();
        globaldataManager.setUsbRate(nVal);
        // The value is stored first and then applied to USB port 1: 0 selects USB 2.0, and any
        // other value, for example 1, selects USB 1.1.
        mUsbController.setUsbProtocol(UsbController.UsbPort.eUSB_PORT1, nVal == 0 ? UsbController.UsbProtocol.eUSB_PROTOCOL_20 : UsbController.UsbProtocol.eUSB_PROTOCOL_11);
    }

    public byte getUsbRate() {
        return globaldataManager.getUsbRate();
    }

    /**
     * mode  0:host 1:device
     */
    public void setUsbMode(byte mode) {
        UsbController mUsbController = new UsbController();
        globaldataManager.setUsbMode(mode);
        // 0 selects host mode; any other byte selects device mode.
        mUsbController.setUsbMode(mode == 0 ? UsbController.UsbMode.eUSB_MODE_HOST : UsbController.UsbMode.eUSB_MODE_DEVICE);
    }

    public byte getUsbMode() {
        return globaldataManager.getUsbMode();
    }

    public void setBackCarTrack(boolean bStatus) {
        globaldataManager.setBackCarTrack(bStatus);
    }

    public boolean getBackCarTrack() {
        return globaldataManager.getBackCarTrack();
    }

    public void setBackCarRadar(boolean bStatus) {
        globaldataManager.setBackCarRadar(bStatus);
    }

    public boolean getBackCarRadar() {
        return globaldataManager.getBackCarRadar();
    }

    public void setBackCarScreen(byte nVal) {
        BackcarImageController backcarImageController = new BackcarImageController();
        // Passing true also copies the value to the backup image offset. The metazone is written
        // before the value is stored.
        backcarImageController.writeBackCarImage(nVal, true);
        globaldataManager.setBackCarScreen(nVal);
    }

    public byte getBackCarScreen() {
        return globaldataManager.getBackCarScreen();
    }

    public void setCanWheel(boolean bStatus) {
        globaldataManager.setCanWheel(bStatus);
    }

    public boolean getCanWheel() {
        return globaldataManager.getCanWheel();
    }

    public void setCanSubline(boolean bStatus) {
        // Writes the same property the constructor seeds from the back-car track flag, so the
        // value written last is what the property holds until the next start.
        SystemProperties.set(PERSIST_KEY_BACKCARLINE, String.valueOf(bStatus));
        globaldataManager.setCanSubline(bStatus);
    }

    public boolean getCanSubline() {
        return globaldataManager.getCanSubline();
    }

    public void setDisplayBrightness(byte nVal, boolean isNeeedSave) {
        if (isNeeedSave) {
            globaldataManager.setDisplayBrightness(nVal);
        }

        DisplayController displayController = new DisplayController();
        // & 0xFF turns the signed byte into 0..255 for the native call, so (byte) 0xC8, which Java
        // reads as -56, arrives as 200. The same mapping applies to chroma and contrast below.
        // When isNeeedSave is false the panel changes but the stored value stays as it was.
        displayController.nativeSetBrightnessAdjIndex(nVal & 0xFF);
    }

    public byte getDisplayBrightness() {
        return globaldataManager.getDisplayBrightness();
    }

    public void setDisplayChroma(byte nVal, boolean isNeeedSave) {
        if (isNeeedSave) {
            globaldataManager.setDisplayChroma(nVal);
        }

        DisplayController displayController = new DisplayController();
        displayController.nativeSetSatAdjIndex(nVal & 0xFF);
    }

    public byte getDisplayChroma() {
        return globaldataManager.getDisplayChroma();
    }

    public void setDisplayContrast(byte nVal, boolean isNeeedSave) {
        if (isNeeedSave) {
            globaldataManager.setDisplayContrast(nVal);
        }

        DisplayController displayController = new DisplayController();
        displayController.nativeSetContrastAdjIndex(nVal & 0xFF);
    }

    public byte getDisplayContrast() {
        return globaldataManager.getDisplayContrast();
    }

    private AvddVComController avddVComController;

    /**
     * 0-255
     */
    public void setDisplayAVDD(byte nVal, boolean isNeeedSave) {
        // The MCU receives the value before it is stored. With isNeeedSave false only the hardware
        // changes.
        avddVComController.setAvdd(nVal);
        if (isNeeedSave) {
            globaldataManager.setDisplayAVDD(nVal);
        }
    }

    /**
     * 0-255
     */
    public byte getDisplayAVDD() {
        return globaldataManager.getDisplayAVDD();
    }

    public void setDisplayVCOM(byte nVal, boolean isNeeedSave) {
        // VCOM is never set below 6
        if (nVal < 0x06) {
            nVal = 0x06;
        }

        avddVComController.setVcom(nVal);
        if (isNeeedSave) {
            globaldataManager.setDisplayVCOM(nVal);
        }
    }

    public byte getDisplayVCOM() {
        return globaldataManager.getDisplayVCOM();
    }

    public void setSystemButtonLight(boolean bStatus) {
        // Sent to the MCU first, then stored.
        avddVComController.setLittleLight(bStatus);
        globaldataManager.setSystemButtonLight(bStatus);
    }

    public boolean getSystemButtonLight() {
        return globaldataManager.getSystemButtonLight();
    }

    public void setSystemButtonColorLight(boolean bStatus) {
        // Stored as byte 1 or 0, while the getter returns it as a boolean.
        byte mode = (byte) (bStatus ? 1 : 0);
        globaldataManager.setSystemButtonLightColor(mode);
        avddVComController.setColorLight(bStatus);
    }

    public boolean getSystemButtonColorLight() {
        return globaldataManager.getSystemButtonLightColor();
    }

    /**
     * Fixed upper bounds returned to callers; they are not read from storage.
     */
    public int getMaxBrightnessOfThreeColor() {
        return 0x09;
    }

    public int getMaxBrightness() {
        return 100;
    }

    public void setIsMusicAutoPlay(boolean b) {
        // The flag is also copied into a persistent system property as "true" or "false".
        SystemProperties.set(PERSIST_KEY_AUTOPLAY, String.valueOf(b));
        globaldataManager.setIsNeedAutoPlayMusic(b);
    }

    public boolean getIsMusicAutoPlay() {
        return globaldataManager.getIsNeedAutoPlayMusic();
    }

    public void setVedioBrightness(byte bConfig, boolean isSave) {
        // Only stores the value; no hardware call is made, so with isSave false the call does
        // nothing.
        if (isSave) {
            globaldataManager.setVedioBrightness(bConfig);
        }
    }

    public byte getVedioBrightness() {
        return globaldataManager.getVedioBrightness();
    }

    public void setBackCarBrightness(byte bConfig, boolean isSave) {
        if (isSave) {
            globaldataManager.setBackCarBrightness(bConfig);
        }
    }

    public byte getBackCarBrightness() {
        return globaldataManager.getBackCarBrightness();
    }

    public byte getRadioLocal() {
        return globaldataManager.getRadioLocal();
    }

    public void setRadioLocal(byte bConfig) {
        globaldataManager.setRadioLocal(bConfig);
    }

    public boolean getMCULog() {
        return globaldataManager.getMCULog();
    }

    public void setMCULog(boolean bConfig) {
        // MCU logging is switched on the MCU first, then stored.
        avddVComController.setMCULog(bConfig);
        globaldataManager.setMCULog(bConfig);
    }
}
