/*
 * Walks through a settings screen's use of the library in one Robolectric test. It changes
 * settings through the FactoryManager singleton, idles the main looper so refresh callbacks print,
 * reads the values back and releases the singleton. It then asks an ExportSettingController which
 * USB disk is present, giving it a main-looper Handler that prints each message.
 */
package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eltenix.manager.FactoryManager;
import com.eltenix.model.ExportSettingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What a factory settings screen does with this library, run under Robolectric:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void settingsScreen() {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();

        FactoryManager factoryManager = FactoryManager.getFactoryManager(context);
        factoryManager.setListener(() -> System.out.println("notifyRefreshUI"));
        factoryManager.setUsbMode((byte) 1);
        factoryManager.setBackCarScreen((byte) 2);
        factoryManager.setDisplayBrightness((byte) 60, true);
        factoryManager.setDisplayAVDD((byte) 0x80, true);
        // Runs what is queued on the main looper, so the refresh lines print before the values
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // AVDD is masked so the byte 0x80 prints as 128, not -128.
        System.out.println("USB mode " + factoryManager.getUsbMode()
                + ", back-car screen " + factoryManager.getBackCarScreen()
                + ", brightness " + factoryManager.getDisplayBrightness() + " of " + factoryManager.getMaxBrightness()
                + ", AVDD " + (factoryManager.getDisplayAVDD() & 0xFF));
        FactoryManager.releaseFactoryManager();

        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            System.out.println("message what=" + msg.what + " arg1=" + msg.arg1);
            return true;
        });
        ExportSettingController exportSettingController = new ExportSettingController(handler, context);
        if (exportSettingController.checkPath() == ExportSettingController.NO_DEVICE_EXIT) {
            System.out.println("no USB disk");
        } else {
            System.out.println("USB disk: " + exportSettingController.getStringPath());
        }
        // Lets any message the controller posted reach the printing Handler before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
