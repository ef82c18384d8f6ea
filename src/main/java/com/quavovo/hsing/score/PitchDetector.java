/*
 * Estimates the fundamental frequency of one block of 16-bit samples by searching for its repeat
 * period. detectPitch fills the shared differences array with the summed squared differences
 * between the block and copies of itself shifted by each lag. It then scales each lag by the
 * running sum of earlier lags and takes the first lag that drops below the threshold, followed
 * down to the bottom of its dip. That lag is refined by parabolic interpolation, and the sample
 * rate is divided by it. The differences array is overwritten on every call.
 */
package com.quavovo.hsing.score;

/**
 * 与算法有关的实现
 * 输入
 * 1.采样率
 * 2.缓冲区大小
 * 3.阈值
 */


public class PitchDetector {
    private final float[] differences;
    private final float sampleRate;
    private final double threshold;

    public PitchDetector(float sampleRate, int bufferSize) {
        this(sampleRate, bufferSize, 0.20);
    }

    public PitchDetector(float sampleRate, int bufferSize, double threshold) {
        this.sampleRate = sampleRate;
        this.threshold = threshold;
        // Lags run from 0 to bufferSize/2 - 1. The longest lag compares sample i with sample i +
        // tau, so the block passed to detectPitch needs at least 2 * (bufferSize/2) - 1 samples.
        this.differences = new float[bufferSize / 2];
    }

    private void computeDifferences(float[] float16BitAudioData) {
        for (int i = 0; i < differences.length; i++) {
            differences[i] = 0;
        }

        // Lag 0 stays at zero here and is set to 1 during normalization.
        for (int tau = 1; tau < differences.length; tau++) {
            for (int i = 0; i < differences.length; i++) {
                float delta = float16BitAudioData[i] - float16BitAudioData[i + tau];
                differences[tau] += delta * delta;
            }
        }
    }

    /**
     * @param float16BitAudioData 16位PCM数据转换成的浮点数
     * @return fundamental frequency
     */
    public float detectPitch(float[] float16BitAudioData) {
        float probablePitch = -1;
        computeDifferences(float16BitAudioData);
        normalizeDifferences();

        int periodInSamples = findFirstDip();//找到低于阈值的第一个
        if (periodInSamples != -1) {// in samples
            float betterTau = refineTau(periodInSamples);
            // For example, a refined lag of 100.23 at 44100 Hz gives about 440 Hz.
            probablePitch = sampleRate / betterTau;
        }
        return probablePitch;
    }

    // 累积平均归一化差分
    private void normalizeDifferences() {
        differences[0] = 1;
        float sum = 0;
        for (int tauStep = 1; tauStep < differences.length; tauStep++) {
            sum += differences[tauStep];
            // Each lag becomes d(tau) * tau / (d(1) + ... + d(tau)). Values near 1 mean no
            // repetition, and dips toward 0 mark candidate periods. If the leading sums are zero,
            // as in silence, 0 * (tau / 0) yields NaN, no lag passes the threshold, and
            // detectPitch returns -1.
            differences[tauStep] *= tauStep / sum;
        }
    }

    /**
     * This function refines the index to get better frequency precision.
     * It fits a parabola through the neighbouring values to interpolate the index.
     *
     * @param tauEstimate the index where the 'normal' algorithm found a frequency
     * @return An interpolated index
     */
    private float refineTau(int tauEstimate) {
        // check bounds
        int x0, x2;
        // At either end of the array the missing neighbour collapses onto the estimate, and the
        // lower of the two values is returned instead of fitting a curve.
        x0 = tauEstimate < 1 ? tauEstimate : tauEstimate - 1;
        x2 = tauEstimate + 1 < differences.length ? tauEstimate + 1 : tauEstimate;
        if (x0 == tauEstimate) {
            if (differences[tauEstimate] <= differences[x2]) return tauEstimate;
            return x2;
        }
        if (x2 == tauEstimate) {
            if (differences[tauEstimate] <= differences[x0]) return tauEstimate;
            return x0;
        }
        float s0, s1, s2;
        s0 = differences[x0];
        s1 = differences[tauEstimate];
        s2 = differences[x2];
        // This is the vertex of the parabola through the three points. For values 0.5, 0.1 and 0.3
        // the offset is -0.2 / -1.2, which moves the estimate about 0.17 toward the lower right
        // neighbour.
        return tauEstimate + (s2 - s0) / (2 * (2 * s1 - s2 - s0));
    }

    private int findFirstDip() {
        // Lags 0 and 1 are never considered.
        int i = 2;
        while (i < differences.length) {
            if (differences[i] < threshold) {
                // The walk continues while values keep falling, so the returned lag is the bottom
                // of the dip rather than the point where it first crossed the threshold.
                while (i + 1 < differences.length &&
                        differences[i + 1] < differences[i]) {
                    i++;
                }

                if (i == differences.length || differences[i] >= threshold)
                    return -1;
                return i;
            }
            i++;
        }
        // This is reached only when no lag fell below the threshold; i then equals the array
        // length, so -1 is returned.
        if (i == differences.length || differences[i] >= threshold)
            return -1;
        return i;
    }
}
