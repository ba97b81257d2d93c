/*
 * Computes two process-wide values once, when the class loads: a MemoryType chosen from the VM's
 * maximum heap in megabytes, and a CpuInfo parsed from /proc/cpuinfo. The static initializer logs
 * the memory type and then fills cpuInfo, so both are set before any static member is used.
 */
package com.renlenex.common.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import garteto.debug.DebugConfig;

public class HardwareUtils {

    private static final String TAG = HardwareUtils.class.getSimpleName();

    /**
     * Dividing max heap bytes by 1024 twice gives whole megabytes, e.g. 268435456 becomes 256.
     */
    private static MemoryType memoryType = MemoryType.getMemoryType((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024));

    public static final CpuInfo cpuInfo;

    static {
        DebugConfig.log(TAG, "Memory type is " + memoryType);
        cpuInfo = readCpuInfo();
    }

    /**
     * Reads core count, architecture and revision from /proc/cpuinfo, falling back to
     * {@code Runtime#availableProcessors()} when the file can't be read or parsed.
     */
    private static CpuInfo readCpuInfo() {
        try {
            BufferedReader reader = null;
            StringBuilder cpuInfo = new StringBuilder();
            try {
                reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String aLine;
                while ((aLine = reader.readLine()) != null) {
                    // Lines are joined without separators, so the parsing below searches one long
                    // string.
                    cpuInfo.append(aLine);
                }
            } catch (IOException e) {
                return new CpuInfo(Runtime.getRuntime().availableProcessors(), CpuArchitecture.UNKNOWN, 0);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        DebugConfig.log(TAG, "exception" + e.getMessage());
                    }
                }
            }

            String str = cpuInfo.toString();
            // Stripping tabs and spaces turns "CPU architecture\t: 7" into "CPUarchitecture:7",
            // matching the search keys below.
            str = str.replaceAll("\t", "");
            str = str.replaceAll(" ", "");
            String subStr;
            int revision = 0;
            int indexOf = str.indexOf("CPUarchitecture:");
            // Only the single character after the label is kept, e.g. "7" gives ARMV7; a missing
            // label leaves an empty string and so UNKNOWN.
            if (indexOf != -1)
                subStr = str.substring(indexOf + "CPUarchitecture:".length(), indexOf + "CPUarchitecture:".length() + 1);
            else
                subStr = "";

            indexOf = str.indexOf("CPUrevision:");
            // A non-digit here throws NumberFormatException, which the outer catch turns into the
            // fallback CpuInfo.
            if (indexOf != -1)
                revision = Integer.parseInt(str.substring(indexOf + "CPUrevision:".length(), indexOf + "CPUrevision:".length() + 1));

            indexOf = str.indexOf("processor:");
            int cores = 0;
            // Counts each "processor:" occurrence, e.g. three entries give 3 cores.
            while (indexOf != -1) {
                indexOf = str.indexOf("processor:", indexOf + "processor:".length());
                cores++;
            }

            if (cores <= 0) cores = Runtime.getRuntime().availableProcessors();

            return new CpuInfo(cores, CpuArchitecture.fromString(subStr), revision);
        } catch (Exception e) {
            DebugConfig.log(TAG, "exception" + e.getMessage());
            return new CpuInfo(Runtime.getRuntime().availableProcessors(), CpuArchitecture.UNKNOWN, 0);
        }
    }
}
