/*
 * Loads a whole file from the path set beforehand, zero-padded to whole 128-byte packages for
 * sending one at a time, and holds a package index for callers.
 */
package com.eltenix.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * U盘中的MCU配置文件，不校验文件头和校验和，按128字节一包读取
 */
public class OptMcuFileNoCheck {
    private static final int PACKAGE_SIZE = 128;
    private String filePath;
    private byte[] mcuUpgradeData = new byte[0];
    private int upgradedPackageIndex;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 读取文件，补齐到整包；文件有数据时返回true
     */
    public boolean openMcugradeFile() {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            data = new byte[0];
        }
        // Rounds up: a 300-byte file gives (300 + 127) / 128 = 3 packages, padded with zeros to
        // 384 bytes; an unreadable or empty file gives 0 packages, an empty array and false.
        int count = (data.length + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
        mcuUpgradeData = Arrays.copyOf(data, count * PACKAGE_SIZE);
        return count > 0;
    }

    public int getMcugradePackageCount() {
        return mcuUpgradeData.length / PACKAGE_SIZE;
    }

    public byte[] getMcuUpgradeData() {
        return mcuUpgradeData;
    }

    public void setUpgradedPackageIndex(int index) {
        upgradedPackageIndex = index;
    }

    public int getUpgradedPackageIndex() {
        return upgradedPackageIndex;
    }
}
