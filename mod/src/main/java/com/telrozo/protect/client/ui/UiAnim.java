package com.telrozo.protect.client.ui;

import net.minecraft.Util;

/**
 * Motion helpers for the UI: clamping, cubic easings, time-based progress, and {@link Smooth},
 * a value that eases towards its target by elapsed time (not per frame or per call).
 */
public final class UiAnim {
    private UiAnim() {
    }

    public static float clamp01(float t) {
        // NaN fails both comparisons and comes back unchanged.
        return t < 0f ? 0f : (t > 1f ? 1f : t);
    }

    /** Fast start, soft landing. Input is clamped to 0..1. */
    public static float easeOutCubic(float t) {
        float c = 1f - clamp01(t);
        // t = 0.5 gives 1 - 0.5^3 = 0.875.
        return 1f - c * c * c;
    }

    /** Soft start and landing. Input is clamped to 0..1. */
    public static float easeInOutCubic(float t) {
        float c = clamp01(t);
        // Both halves meet at t = 0.5 with value 0.5: 4 * 0.125 from below, 1 - 1/2 from above.
        if (c < 0.5f) {
            return 4f * c * c * c;
        }
        float d = -2f * c + 2f;
        return 1f - d * d * d / 2f;
    }

    /** How far (0..1) an animation started at {@code start} (Util millis) lasting {@code durationMs} is. */
    public static float progress(long start, long durationMs) {
        // Duration zero or less counts as finished; a start in the future gives a negative
        // elapsed, which clamps to 0.
        long elapsed = Util.m_137550_() - start;
        if (durationMs <= 0L || elapsed >= durationMs) {
            return 1f;
        }
        return clamp01((float) elapsed / durationMs);
    }

    /**
     * A value easing exponentially towards a target: each second the remaining gap is multiplied by
     * e^-rate. It never overshoots and settles exactly on the target once close enough.
     */
    public static final class Smooth {
        /**
         * Once the gap drops below this, the value snaps to the target and stops changing.
         */
        private static final float SETTLE = 1.0e-3f;

        private final float rate;
        private float value;
        private float target;
        private long lastNanos;

        public Smooth(float initial, float rate) {
            this.value = initial;
            this.target = initial;
            this.rate = rate;
            this.lastNanos = System.nanoTime();
        }

        public void target(float target) {
            // Restart the clock only when leaving rest, so idle time is not taken as one big step
            // on the next get. Retargeting mid-motion keeps the clock and the motion continues.
            if (value == this.target && target != this.target) {
                lastNanos = System.nanoTime(); // time spent at rest does not count
            }
            this.target = target;
        }

        public float target() {
            return target;
        }

        /** The current value, advanced by the time passed since the last call. */
        public float get() {
            long now = System.nanoTime();
            // Seconds since the last call, never negative.
            float dt = Math.max(0L, now - lastNanos) / 1.0e9f;
            lastNanos = now;
            if (value != target && dt > 0f) {
                // Closes 1 - e^(-rate * dt) of the gap, independent of call rate: rate 10 over
                // 0.1s closes about 63%.
                value += (target - value) * (1f - (float) Math.exp(-rate * dt));
            }
            if (Math.abs(target - value) < SETTLE) {
                value = target;
            }
            return value;
        }

        /** Jump straight to {@code v} (value and target). */
        public void snap(float v) {
            value = v;
            target = v;
            lastNanos = System.nanoTime();
        }
    }
}
