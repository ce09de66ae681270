/*
 * Tests ExportSettingController against a storage/udisk1 tree made in the working directory. A
 * Handler on its own thread copies every message into a queue that the tests read in order.
 * tearDown releases the controller, stops that thread and deletes the tree, so each test starts
 * with no disk present.
 */
package com.eltenix.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ExportSettingControllerTest {
    private final File storage = new File("storage");
    private final File usb1 = new File(storage, "udisk1");
    private final File configFile = new File(usb1, "config.bin");
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private HandlerThread ui;
    private ExportSettingController controller;

    @Before
    public void setUp() {
        ui = new HandlerThread("ui");
        ui.start();
        // Message.obtain(msg) copies the message because the looper recycles the original after
        // this callback returns; queueing the original would leave its fields cleared.
        Handler handler = new Handler(ui.getLooper(), msg -> messages.add(Message.obtain(msg)));
        controller = new ExportSettingController(handler, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        controller.release();
        ui.quitSafely();
        if (storage.exists()) {
            try (Stream<Path> paths = Files.walk(storage.toPath())) {
                // Reverse order puts children before their parents, so each directory is empty
                // when delete reaches it.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    private Message next() throws InterruptedException {
        // Waiting at most 10 seconds turns a missing message into an assertion failure instead of
        // a hung test.
        Message msg = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message from the controller", msg);
        return msg;
    }

    private void expect(int what, int arg1) throws InterruptedException {
        Message msg = next();
        assertEquals(what, msg.what);
        assertEquals(arg1, msg.arg1);
    }

    @Test
    public void checkPathFindsTheUsbDisk() {
        assertEquals(ExportSettingController.NO_DEVICE_EXIT, controller.checkPath());
        assertTrue(new File(storage, "udisk2").mkdirs());
        assertEquals(ExportSettingController.UI_USB2_IS_EXIT, controller.checkPath());
        assertEquals("USB2", controller.getStringPath());
        assertTrue(usb1.mkdirs());
        // With both directories present, the controller picks udisk1.
        assertEquals(ExportSettingController.UI_USB1_IS_EXIT, controller.checkPath());
        assertEquals("USB1", controller.getStringPath());
    }

    @Test
    public void metazoneCopyThatFailsIsNotReportedAsDone() throws Exception {
        //no METAZONE partition and no /storage on this host: every dd fails.
        //On a worker, so that a call that never returns fails the test instead of hanging it
        Thread worker = new Thread(() -> {
            controller.exportFileToUsb1();
            controller.exportFileToUsb2();
            controller.importFileToUsb1();
            controller.importFileToUsb2();
        });
        // A daemon worker cannot keep the JVM running if a copy blocks, and join gives up after 10
        // seconds.
        worker.setDaemon(true);
        worker.start();
        worker.join(10000);
        assertFalse("a copy did not return", worker.isAlive());
        // None of the four failed copies may post a message.
        assertNull(messages.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void mcuConfigIsUpgradedFromTheDiskAndReadBack() throws Exception {
        assertTrue(usb1.mkdirs());
        controller.checkPath();
        controller.startReadConfigFile();
        // The first read is expected to report that the MCU holds no configuration.
        expect(ExportSettingController.UI_MSG_CONFIG_IS_NULL, 0);
        //packages handed on in quick succession are saved whole and in order before the finish is told
        byte[] packages = new byte[64 * 128];
        for (int i = 0; i < 64; i++) {
            // Package i is filled with byte i, so a lost, doubled or reordered package shows up in
            // the final file comparison.
            Arrays.fill(packages, i * 128, (i + 1) * 128, (byte) i);
            controller.notifyConfigReceivePackage(i, Arrays.copyOfRange(packages, i * 128, (i + 1) * 128));
        }
        // All 64 callbacks and the finish are made back to back, without waiting for the UI
        // messages.
        controller.notifyConfigSendFinish();
        for (int i = 0; i < 64; i++) {
            expect(ExportSettingController.UI_MSG_RECIE_MCU_CONFIG_PACKAGE, 0);
        }
        expect(ExportSettingController.UI_MSG_CONFIG_SEND_FINISH, 0);
        controller.release();
        // Read after release, config.bin must hold all 64 packages, 8192 bytes, in order.
        assertArrayEquals(packages, Files.readAllBytes(configFile.toPath()));

        byte[] config = new byte[300];
        for (int i = 0; i < config.length; i++) {
            config[i] = (byte) (i * 7);
        }
        Files.write(configFile.toPath(), config);
        assertTrue(controller.isHaveConfigFile());
        controller.startUpgradeConfig();
        // The upgrade posts the package count and then the finish, with no UI message in between.
        expect(ExportSettingController.UI_MSG_SEND_MCU_TOTAL_PACKAGE, 0);
        expect(ExportSettingController.UI_MSG_CONFIG_UPDATE_FINISH, 0);

        controller.startReadConfigFile();
        // The read-back now gets the count, three packages and the finish, so the upgrade left a
        // configuration behind.
        expect(ExportSettingController.UI_MSG_MAX_COUNT_CONFIG_PACKAGE, 0);
        for (int i = 0; i < 3; i++) {
            expect(ExportSettingController.UI_MSG_RECIE_MCU_CONFIG_PACKAGE, 0);
        }
        expect(ExportSettingController.UI_MSG_CONFIG_SEND_FINISH, 0);
        controller.release();
        // 300 bytes come back as 3 × 128 = 384: the data plus the zeros that filled the third
        // package.
        assertArrayEquals(Arrays.copyOf(config, 384), Files.readAllBytes(configFile.toPath()));
    }

    @Test
    public void upgradeWithoutConfigDataIsAnError() throws Exception {
        assertTrue(usb1.mkdirs());
        controller.checkPath();
        assertFalse(controller.isHaveConfigFile());
        assertTrue(configFile.createNewFile());
        // An empty config.bin counts as no configuration file, the same as a missing one.
        assertFalse(controller.isHaveConfigFile());
        controller.startUpgradeConfig();
        expect(ExportSettingController.UI_MSG_MCU_CONFIG_IS_ERROR, 0);
    }
}
