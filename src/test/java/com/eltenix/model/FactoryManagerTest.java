/*
 * Tests FactoryManager by checking where each setting lands: in the getters, in METAZONE offsets,
 * in the log lines of DisplayController and McuClient, and in system properties. setUp clears the
 * singleton's private static instance field by reflection. Each test therefore works on a manager
 * built on its own application context rather than one left by an earlier test. The listener is
 * checked only after the main looper is idled.
 */
package com.eltenix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemProperties;

import com.autochips.metazone.AtcMetazone;
import com.eltenix.manager.FactoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FactoryManagerTest {
    private FactoryManager factoryManager;

    @Before
    public void setUp() throws Exception {
        factoryManager = newFactoryManager();
    }

    /** The singleton is made anew on this test's context, whatever ran before. */
    private static FactoryManager newFactoryManager() throws Exception {
        // Relies on the field being named instance; renaming it makes every test fail with
        // NoSuchFieldException.
        Field instance = FactoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return FactoryManager.getFactoryManager(RuntimeEnvironment.getApplication());
    }

    private static int metazone(int offset) {
        int[] data = new int[1];
        // Any new AtcMetazone reads what the manager wrote, because the shown class keeps all
        // values in one static map shared by every instance; an offset never written reads 0.
        new AtcMetazone().readval(offset, data);
        return data[0];
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text of each entry logged under the tag, so assertions must match
        // whole messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void settingsAreStoredAndReadBackUnlessNotSaved() {
        factoryManager.setUsbRate((byte) 1);
        factoryManager.setUsbMode((byte) 1);
        factoryManager.setBackCarTrack(true);
        factoryManager.setBackCarRadar(true);
        factoryManager.setBackCarScreen((byte) 2);
        factoryManager.setCanWheel(true);
        factoryManager.setCanSubline(true);
        factoryManager.setDisplayBrightness((byte) 40, true);
        factoryManager.setDisplayChroma((byte) 5, true);
        factoryManager.setDisplayContrast((byte) 7, true);
        factoryManager.setDisplayAVDD((byte) 200, true);
        factoryManager.setDisplayVCOM((byte) 9, true);
        factoryManager.setSystemButtonLight(true);
        factoryManager.setSystemButtonColorLight(true);
        factoryManager.setIsMusicAutoPlay(true);
        factoryManager.setVedioBrightness((byte) 11, true);
        factoryManager.setBackCarBrightness((byte) 12, true);
        factoryManager.setRadioLocal((byte) 1);
        factoryManager.setMCULog(true);

        assertEquals(1, factoryManager.getUsbRate());
        assertEquals(1, factoryManager.getUsbMode());
        assertTrue(factoryManager.getBackCarTrack());
        assertTrue(factoryManager.getBackCarRadar());
        assertEquals(2, factoryManager.getBackCarScreen());
        assertTrue(factoryManager.getCanWheel());
        assertTrue(factoryManager.getCanSubline());
        assertEquals(40, factoryManager.getDisplayBrightness());
        assertEquals(5, factoryManager.getDisplayChroma());
        assertEquals(7, factoryManager.getDisplayContrast());
        // 200 does not fit a signed byte, so the expected value is (byte) 200, which is -56, as
        // the byte getter returns.
        assertEquals((byte) 200, factoryManager.getDisplayAVDD());
        assertEquals(9, factoryManager.getDisplayVCOM());
        assertTrue(factoryManager.getSystemButtonLight());
        assertTrue(factoryManager.getSystemButtonColorLight());
        assertTrue(factoryManager.getIsMusicAutoPlay());
        assertEquals(11, factoryManager.getVedioBrightness());
        assertEquals(12, factoryManager.getBackCarBrightness());
        assertEquals(1, factoryManager.getRadioLocal());
        assertTrue(factoryManager.getMCULog());

        //with the save flag false the display setters apply the value but keep the stored one
        factoryManager.setDisplayBrightness((byte) 41, false);
        factoryManager.setDisplayChroma((byte) 6, false);
        factoryManager.setDisplayContrast((byte) 8, false);
        factoryManager.setDisplayAVDD((byte) 21, false);
        factoryManager.setDisplayVCOM((byte) 10, false);

        // The getters still give the values saved earlier, such as 40, not 41.
        assertEquals(40, factoryManager.getDisplayBrightness());
        assertEquals(5, factoryManager.getDisplayChroma());
        assertEquals(7, factoryManager.getDisplayContrast());
        assertEquals((byte) 200, factoryManager.getDisplayAVDD());
        assertEquals(9, factoryManager.getDisplayVCOM());
        // The unsaved brightness still reaches the display, logged as index 41.
        assertTrue(logs("DisplayController").contains("nativeSetBrightnessAdjIndex 41"));
        // The unsaved VCOM still goes to the MCU as command 0F with data 03 then 0A, the 10 passed
        // in.
        assertTrue(logs("McuClient").contains("WheelKeyLearn -> MCU cmd 0F data 03 0A"));
    }

    @Test
    public void listenerIsToldOfChangesUntilReleased() {
        AtomicInteger refreshes = new AtomicInteger();
        factoryManager.setListener(refreshes::incrementAndGet);
        factoryManager.setRadioLocal((byte) 1);
        shadowOf(Looper.getMainLooper()).idle();
        // One change gives one refresh, once the looper has run.
        assertEquals(1, refreshes.get());

        FactoryManager.releaseFactoryManager();
        factoryManager.setRadioLocal((byte) 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After releaseFactoryManager, the old reference still accepts setters, but the listener
        // is no longer told.
        assertEquals(1, refreshes.get());
    }

    @Test
    public void usbRateAndModeReachMetazone() {
        factoryManager.setUsbRate((byte) 1);
        // setUsbRate writes port 1's offset, following the byte passed: 1, then 0.
        assertEquals(1, metazone(AtcMetaZoneController.ACMZ_OFFSET_USB_PORT1));
        factoryManager.setUsbRate((byte) 0);
        assertEquals(0, metazone(AtcMetaZoneController.ACMZ_OFFSET_USB_PORT1));
        factoryManager.setUsbMode((byte) 0);
        // USB mode has its own offset, and 0 and 1 are stored as given.
        assertEquals(0, metazone(AtcMetaZoneController.ACMZ_OFFSET_USB_MODE));
        factoryManager.setUsbMode((byte) 1);
        assertEquals(1, metazone(AtcMetaZoneController.ACMZ_OFFSET_USB_MODE));
    }

    @Test
    public void backCarScreenReachesMetazone() {
        factoryManager.setBackCarScreen((byte) 3);
        // One call writes both the image offset and its backup, and a new BackcarImageController
        // reads back the same 3.
        assertEquals(3, metazone(AtcMetaZoneController.ACMZ_OFFSET_BACKCAR_IMAGE));
        assertEquals(3, metazone(AtcMetaZoneController.ACMZ_OFFSET_BACKCAR_IMAGE_BACK));
        BackcarImageController backcarImageController = new BackcarImageController();
        assertEquals(3, backcarImageController.readBackCarImage());

        backcarImageController.writeval(AtcMetaZoneController.ACMZ_OFFSET_BACKCAR_IMAGE_SWITCH, 0);
        backcarImageController.openBackCarImage();
        // After the switch offset is cleared to 0, openBackCarImage sets it to 1.
        assertEquals(1, metazone(AtcMetaZoneController.ACMZ_OFFSET_BACKCAR_IMAGE_SWITCH));
    }

    @Test
    public void pictureAdjustmentsReachTheDisplayAsUnsignedIndex() {
        factoryManager.setDisplayBrightness((byte) 200, true);
        factoryManager.setDisplayChroma((byte) 7, true);
        factoryManager.setDisplayContrast((byte) -1, true);
        List<String> display = logs("DisplayController");
        // Bytes reach the display as 0 to 255: (byte) 200 logs 200 and (byte) -1 logs 255.
        assertTrue(display.contains("nativeSetBrightnessAdjIndex 200"));
        assertTrue(display.contains("nativeSetSatAdjIndex 7"));
        assertTrue(display.contains("nativeSetContrastAdjIndex 255"));
    }

    @Test
    public void mcuCommandsAreSentAsFrames() {
        factoryManager.setDisplayAVDD((byte) 0x80, true);
        factoryManager.setDisplayVCOM((byte) 3, true);
        factoryManager.setSystemButtonLight(true);
        factoryManager.setSystemButtonColorLight(true);
        factoryManager.setMCULog(false);
        List<String> mcu = logs("McuClient");
        // Each frame is command 0F, then a setting byte and its value: AVDD 02, VCOM 03, button
        // light 08, button colour light 04, MCU log 09. WheelKeyLearn is the client name the
        // frames are logged under.
        assertTrue(mcu.contains("WheelKeyLearn -> MCU cmd 0F data 02 80"));
        assertTrue(mcu.contains("WheelKeyLearn -> MCU cmd 0F data 03 06"));
        assertTrue(mcu.contains("WheelKeyLearn -> MCU cmd 0F data 08 01"));
        assertTrue(mcu.contains("WheelKeyLearn -> MCU cmd 0F data 04 01"));
        assertTrue(mcu.contains("WheelKeyLearn -> MCU cmd 0F data 09 00"));
        // VCOM 3 goes out as 06 and reads back as 6, so the getter returns what was sent rather
        // than the argument.
        assertEquals(6, factoryManager.getDisplayVCOM());
    }

    @Test
    public void systemPropertiesFollowTheSettings() throws Exception {
        factoryManager.setCanSubline(false);
        assertEquals("false", SystemProperties.get("persist.eltenix.backcarline"));
        factoryManager.setBackCarTrack(true);
        // The property is read only after a new manager is built, and must be true once the track
        // is on, even though subline was set to false.
        newFactoryManager();
        assertEquals("true", SystemProperties.get("persist.eltenix.backcarline"));

        // factoryManager still refers to the manager from setUp, not the one just built.
        factoryManager.setIsMusicAutoPlay(true);
        assertEquals("true", SystemProperties.get(FactoryManager.PERSIST_KEY_AUTOPLAY));
    }
}
