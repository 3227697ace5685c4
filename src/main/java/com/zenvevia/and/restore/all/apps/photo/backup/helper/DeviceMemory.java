/*
 * Reports the size of the internal data partition in megabytes by multiplying StatFs block counts
 * by the block size.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.helper;

import android.os.Environment;
import android.os.StatFs;

public class DeviceMemory {


    public static float getInternalStorageSpace()     //in MBs
    {

        StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        // Float math keeps large products from overflowing; 1,000,000 blocks of 4096 bytes give
        // 3906.25 MB.
        return (float) fs.getBlockCount() * (float) fs.getBlockSize() / (1024.0f * 1024.0f);

    }

    public static float getInternalFreeSpace() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        // Available blocks are those usable by apps, so this can be less than the raw free space.
        return (float) fs.getAvailableBlocks() * (float) fs.getBlockSize() / (1024.0f * 1024.0f);
    }

    public static float getInternalUsedSpace() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        float totalSpace = (float) fs.getBlockCount() * (float) fs.getBlockSize() / (1024.0f * 1024.0f);
        float freeSpace = (float) fs.getAvailableBlocks() * (float) fs.getBlockSize() / (1024.0f * 1024.0f);
        // Used space is total minus available, so blocks held back for the system count as used.
        return totalSpace - freeSpace;

    }


}
