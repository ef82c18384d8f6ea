// Stand-in for the media SDK's (com.polly.mobile) CPU probe: y() is the number of cores,
// z() the highest core frequency in kHz read from sysfs, or -1 when it cannot be read.
package com.polly.mobile.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class CPUFeatures {
    private CPUFeatures() {
    }

    public static int y() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int z() {
        int max = -1;
        for (int i = 0; i < y(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception ignored) {
                // not readable on this device
            }
        }
        return max;
    }
}
