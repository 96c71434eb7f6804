/*
 * Stand-in for DiskIOUtils of the maker's dyload_common library, which can't be had here. It holds
 * only the member that this library calls, and checks the disk for real.
 */
package cn.seldanix.dyload_common.base_utils;

import java.io.File;

public class DiskIOUtils {

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }
}
