/*
 * Holds a core count, architecture and revision; only the core count is readable from outside,
 * while the other two appear only in toString.
 */
package com.renlenex.common.util;

public final class CpuInfo {

    private CpuArchitecture architecture;
    private int revision;
    public final int cores;

    CpuInfo(final int cores, final CpuArchitecture architecture, final int revision) {
        this.cores = cores;
        this.architecture = architecture;
        this.revision = revision;
    }

    @Override
    public String toString() {
        // Produces text such as "ARMV7 cores : 4 rev 1".
        return architecture + " cores : " + cores + " rev " + revision;
    }
}
