/*
 * Maps the architecture character taken from CPU info text to ARMV6, ARMV7 or UNKNOWN.
 */
package com.renlenex.common.util;

import android.text.TextUtils;

enum CpuArchitecture {
    ARMV6,
    ARMV7,
    UNKNOWN;

    static CpuArchitecture fromString(String arch) {
        // Null or empty input yields UNKNOWN, the same as any unmatched value.
        if (TextUtils.isEmpty(arch)) {
            return UNKNOWN;
        }
        if (arch.equalsIgnoreCase("6")) {
            return ARMV6;
        } else if (arch.equalsIgnoreCase("7")) {
            return ARMV7;
        }
        return UNKNOWN;
    }
}
