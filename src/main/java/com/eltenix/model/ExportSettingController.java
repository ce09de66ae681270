/*
 * Moves data between the machine and a USB disk in two ways. The METAZONE partition is copied out
 * to metazone.bin or written back from it by running dd in a shell. The MCU configuration is read
 * from the MCU into config.bin, or sent from that file to the MCU in 128-byte packages.
 * McuConfigManager carries the MCU exchange and calls back into the listener methods here, which
 * post numbered what codes to the UI Handler. checkPath must run first, because it picks the disk
 * and sets savePath, which the config read, the config upload and getStringPath all use. Received
 * packages are appended on a single-thread executor, so they reach the file in the order they
 * arrive.
 */
package com.eltenix.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltenix.common.OptMcuFileNoCheck;
import com.eltenix.common.XUtils;
import com.eltenix.manager.McuConfigManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MCU配置和METAZONE在U盘与机器之间的导出、导入
 */
public class ExportSettingController implements McuConfigManager.McuConfigManagerListener {
    private String TAG = ExportSettingController.class.getSimpleName();
      public static final int EXPROT_OUT = 0;
      public static final int IMPORT_IN = 1;
      /**
       * These paths have no leading slash, so File resolves them against the process working
       * directory, unlike the absolute paths in the dd commands.
       */
      private String usb1Path = "storage/udisk1/";
      private String usb2Path = "storage/udisk2/";
      private String FILE_NAME = "config.bin";
      /**
       * Stays null until checkPath finds a disk; getStringPath calls equals on it and
       * startReadConfigFile opens it.
       */
      private String savePath  ;
      private Handler handler;
      private McuConfigManager mcuConfigManager;
      private OptMcuFileNoCheck optMcuFileNoCheck;
      //U盘是否存在
      public static final int NO_DEVICE_EXIT = -1;
      /**
       * These return codes from checkPath are also put in arg1 of the export and import messages.
       * UI_USB2_IS_EXIT sharing the value 1 with UI_TOAST_EXPORT_FILE does not clash, because the
       * two travel in different message fields.
       */
      public static final int UI_USB1_IS_EXIT= 0;
      public static final int UI_USB2_IS_EXIT = 1;
      /**
       * what codes posted to the UI Handler; each listener callback below sends one of them.
       */
      public static final int UI_TOAST_EXPORT_FILE = 1;
      public static final int UI_MSG_RECIE_MCU_CONFIG_PACKAGE = 2;
      public static final int UI_MSG_MAX_COUNT_CONFIG_PACKAGE = 3;
      public static final int UI_MSG_CONFIG_UPDATE_ERROR = 4;
      public static final int UI_MSG_SEND_MCU_TOTAL_PACKAGE = 5;
      public static final int UI_MSG_UOGRADE_CONFIG_SUCCESS = 6;
      public static final int UI_MSG_CONFIG_IS_NULL = 7;
      public static final int UI_MSG_CONFIG_SEND_FINISH = 8;
      public static final int UI_MSG_CONFIG_UPDATE_FINISH = 9;
      public static final int UI_MSG_MCU_CONFIG_IS_ERROR = 10;
      public static final int UI_TOAST_IMPORT_FILE = 11;

    private static final String CMD_TO_PULL_OUT_USB1_METAZONE = "dd if=/dev/block/platform/soc/11230000.mmc/by-name/METAZONE of=/storage/udisk1/metazone.bin\n";
    private static final String CMD_TO_PULL_OUT_USB2_METAZONE = "dd if=/dev/block/platform/soc/11230000.mmc/by-name/METAZONE of=/storage/udisk2/metazone.bin\n";

    //将U盘中的metazone.bin写回METAZONE分区
    private static final String CMD_TO_PUSH_IN_USB1_METAZONE = "dd if=/storage/udisk1/metazone.bin of=/dev/block/platform/soc/11230000.mmc/by-name/METAZONE\n";
    private static final String CMD_TO_PUSH_IN_USB2_METAZONE = "dd if=/storage/udisk2/metazone.bin of=/dev/block/platform/soc/11230000.mmc/by-name/METAZONE\n";
    /**
     * Holds the package count last reported through notifyConfigMaxCount.
     */
    private int maxPackageCount = 0;

    /**
     * Opened by startReadConfigFile, written only on CONFIG_WRITER, and flushed and closed by
     * release.
     */
    private OutputStream outputStream;
    //配置包按收到的顺序逐个写入U盘
    private static final ExecutorService CONFIG_WRITER = Executors.newSingleThreadExecutor();

    public ExportSettingController(Handler handler,Context context){
        this.handler =handler;
        mcuConfigManager = new McuConfigManager(context);
        // Registers this object, so every McuConfigManager callback lands in the notify methods
        // below.
        mcuConfigManager.setMcuConfigManagerListener(this);
        optMcuFileNoCheck = new OptMcuFileNoCheck();
     }

    public void release(){
        if(outputStream!=null){
            try {
                outputStream.flush();
                outputStream.close();
                // After this, wirteConfigToUSB skips any further packages because of its null
                // check.
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断有没有插入U盘
     */
    public int  checkPath(){
        File usbFile1 = new File(usb1Path);
        File usbFile2 = new File(usb2Path);
        // When both disks are present, the first one wins.
        if(usbFile1.isDirectory()){
            savePath = usb1Path+FILE_NAME;
            return UI_USB1_IS_EXIT;
        }else if(usbFile2.isDirectory()){
            savePath = usb2Path+FILE_NAME;
            return UI_USB2_IS_EXIT;
        }
        return NO_DEVICE_EXIT;
    }

    /**
     * U盘中是否有执行的升级文件
     */
    public boolean isHaveConfigFile(){
        // Points the reader at savePath, so checkPath must have set it; the result is whether the
        // reader could open that file.
        optMcuFileNoCheck.setFilePath(savePath);
        if(optMcuFileNoCheck.openMcugradeFile()){
            return true;
        }
        return false;
    }

    /**
     * 请求升级MCU配置
     */
    public void startUpgradeConfig(){
        // A count of zero or less means the file holds no usable package, so the UI gets
        // UI_MSG_MCU_CONFIG_IS_ERROR instead of a request to the MCU. Otherwise the upload goes on
        // through notifyConfigSendMaxCount and notifyConfigSendCurrentCount when the manager calls
        // them.
        int count = optMcuFileNoCheck.getMcugradePackageCount();
        Log.e(TAG,"count== "+count);
        if(count>0) {
            mcuConfigManager.requestUpdateMcuConfig();
        }else{
            Message msg =handler.obtainMessage();
            msg.what=UI_MSG_MCU_CONFIG_IS_ERROR;
            msg.sendToTarget();
        }
    }

    /**
     * 导出文件到第1外接设备
     */
    public void exportFileToUsb1(){
        // All four public entry points go through exportOut. The second argument becomes arg1 of
        // the result message, and the third selects the export or the import toast.
        exportOut(CMD_TO_PULL_OUT_USB1_METAZONE, UI_USB1_IS_EXIT,EXPROT_OUT);
    }

    /**
     * 导出文件到第2外接设备
     */
    public void exportFileToUsb2(){
        exportOut(CMD_TO_PULL_OUT_USB2_METAZONE, UI_USB2_IS_EXIT,EXPROT_OUT);
    }

    /**
     * 从第1外接设备导入文件
     */
    public void importFileToUsb1(){
        exportOut(CMD_TO_PUSH_IN_USB1_METAZONE, UI_USB1_IS_EXIT,IMPORT_IN);
    }

    /**
     * 从第2外接设备导入文件
     */
    public void importFileToUsb2(){
        exportOut(CMD_TO_PUSH_IN_USB2_METAZONE, UI_USB2_IS_EXIT,IMPORT_IN);
    }

    /**
     * 执行dd命令导出或导入METAZONE
     */
    private int exportOut(String cmd,int type,int typeMode) {
        Process process = null;
        DataOutputStream os = null;
        String line1;
        try {
            // The command is fed to an interactive sh through its stdin rather than passed as
            // arguments.
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd);
            // Makes the shell exit after dd, so the process ends and waitFor can return.
            os.writeBytes("exit\n");
            os.flush();

            BufferedReader reader1 = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            //dd结束后看退出码，失败时不报告完成
            if( (line1 = reader1.readLine()) != null && process.waitFor() == 0) {
                Log.e("ygl","line1==="+line1);
                Message  msg =handler.obtainMessage();
                //导入和导出完成后都先同步文件
                doSynsFile();
                try {
                    // After sync, a 100 ms pause comes before the UI is told the copy finished.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(typeMode==EXPROT_OUT){
                    msg.what = UI_TOAST_EXPORT_FILE;
                }else{
                    msg.what = UI_TOAST_IMPORT_FILE;
                }
                // Tells the UI which disk was used: 0 for the first, 1 for the second.
                msg.arg1 = type;
                msg.sendToTarget();
            }
            reader1.close();
            reader.close();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after exceptions, so the shell process is always
            // destroyed.
            if (process != null) process.destroy();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always returns 0; success or failure reaches the caller only through whether a message
        // was posted.
        return 0;
    }

    /**
     * 同步文件到U盘
     */
    public  static void doSynsFile(){
        try{
            // Runs sync and blocks until it exits. Being static, it can be used without an
            // instance, and any failure is only logged.
            Process process = Runtime.getRuntime().exec("sync");
            process.waitFor();
            process.destroy();
        }catch(Exception e){
            Log.e("ygl","Exception==="+e);
            e.printStackTrace();
        }
    }


    /**
     * 尝试去开始读取MCU配置
     */
    public void startReadConfigFile(){
        try {
            Log.i(TAG,"savePath=="+savePath);
            File saveConfigPath = new File(savePath);
            Log.i(TAG,"saveConfigPath file=="+saveConfigPath.exists());
            if(!saveConfigPath.exists()) {
                // A missing file is created first. FileOutputStream then truncates it, so each
                // read starts config.bin empty.
                saveConfigPath.createNewFile();
            }
            outputStream = new FileOutputStream(saveConfigPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG,"FileNotFoundException"+e);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The request is sent even if opening the file failed. Packages are written only while
        // outputStream is non-null.
        mcuConfigManager.requestGetConfig();
    }


    @Override
    public void notifyConfigisNull() {
        Message msg = handler.obtainMessage();
        msg.what = UI_MSG_CONFIG_IS_NULL;
        msg.sendToTarget();
    }

    @Override
    public void notifyConfigSendFinish() {
        Message msg = handler.obtainMessage();
        msg.what = UI_MSG_CONFIG_SEND_FINISH;
        //所有配置包写完后再通知
        CONFIG_WRITER.execute(msg::sendToTarget);
    }

    @Override
    public void notifyConfigUpgradeFinish() {
        Message msg = handler.obtainMessage();
        msg.what = UI_MSG_CONFIG_UPDATE_FINISH;
        msg.sendToTarget();
    }

    @Override
    public void notifyConfigReceivePackage( final int count, final byte[] bytes) {
        // Queuing keeps the callback thread from blocking on file I/O and keeps the packages in
        // order.
        CONFIG_WRITER.execute(new Runnable() {
            @Override
            public void run() {
                //写到指定文件
                wirteConfigToUSB(bytes);
            }
        });
        // Sent right away, before the queued write runs, so UI progress can run ahead of what is
        // on disk.
        Message msg = handler.obtainMessage();
        msg.what = UI_MSG_RECIE_MCU_CONFIG_PACKAGE;
        msg.sendToTarget();
    }

    @Override
    public void notifyConfigMaxCount(int max) {
        maxPackageCount = max;
        Message msg = handler.obtainMessage();
        msg.what =  UI_MSG_MAX_COUNT_CONFIG_PACKAGE;
        msg.sendToTarget();
    }

    @Override
    public void notifyConfigUpgradeError() {
        Message msg = handler.obtainMessage();
        msg.what = UI_MSG_CONFIG_UPDATE_ERROR;
        msg.sendToTarget();
    }

    @Override
    public void notifyConfigSendMaxCount() {
        if(optMcuFileNoCheck!=null) {
            // The total comes from the file opened by isHaveConfigFile and is sent to the MCU
            // before any package.
            int count = optMcuFileNoCheck.getMcugradePackageCount();
            mcuConfigManager.sendPackageCountToMcu(count);
            Message msg = handler.obtainMessage();
            msg.what = UI_MSG_SEND_MCU_TOTAL_PACKAGE;
            msg.sendToTarget();
        }
    }

    @Override
    public void notifyConfigSendCurrentCount(int currentPackage) {
        Log.e(TAG,"currentCount"+currentPackage+"optMcuFile.getMcugradePackageCount()=="+optMcuFileNoCheck.getMcugradePackageCount());
        //做一次保护，即传入的数值小于最大值才可以继续
        if(currentPackage<optMcuFileNoCheck.getMcugradePackageCount()) {
            optMcuFileNoCheck.setUpgradedPackageIndex(currentPackage);
            // Each frame is 130 bytes: a 2-byte big-endian package index followed by 128 data
            // bytes. For example, index 300 (0x012C) gives buf1[0]=0x01 and buf1[1]=0x2C.
            byte[] buf1 = new byte[130];
            buf1[0] = (byte) ((currentPackage & 0xff00) >> 8);
            buf1[1] = (byte) (currentPackage & 0xff);
            Log.i(TAG, "optMcuFile.getUpgradedPackageIndex()" + optMcuFileNoCheck.getUpgradedPackageIndex());
            // Package n is read at byte offset n*128, so index 3 copies bytes 384 to 511. The data
            // must hold at least (n+1)*128 bytes, or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(optMcuFileNoCheck.getMcuUpgradeData(), optMcuFileNoCheck.getUpgradedPackageIndex() * 128, buf1, 2, 128);
            //开始发送数据
            mcuConfigManager.sendPackageInfoToMcu(buf1);
            //最后一包数据之后通知MCU发送完成
            if (currentPackage==optMcuFileNoCheck.getMcugradePackageCount()-1){
                mcuConfigManager.sendPackageInfoToMcuFinish();
            }

        }else{
            mcuConfigManager.sendPackageInfoToMcuFinish();
        }

    }


    /**
     * 写配置文件到USB设备
     */
    private void wirteConfigToUSB(byte[] bytes) {
        // Runs on CONFIG_WRITER. Each package is appended whole after the previous one. An
        // IOException is only logged, and that package is lost.
        Log.i(TAG,"wirteConfigToUSB=="+ XUtils.ByteArrToHex(bytes));
        if(outputStream != null) {
            try {
                outputStream.write(bytes,0,bytes.length );
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG,"IOException"+e);
            }
        }
    }

    public String getStringPath(){
        // Maps savePath back to a disk label and returns "" for any other path. checkPath must
        // have set savePath first, since equals is called on it.
        if (savePath.equals(usb1Path+FILE_NAME)){
            return "USB1";
        }
        if (savePath.equals(usb2Path+FILE_NAME)){
            return "USB2";
        }
        return "";
    }

}
