/*
 * Small static helpers for parsing text to an int, sleeping and clamping; none of them keeps any
 * state.
 */
package com.privenex.taflib.helpers;

public class LangHelper {
    /**
     * 0 when the text is not a number.
     */
    public static int toInt(String value) {
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42; null, empty or overflowing
            // text lands in the catch.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static int clamp(int value, int min, int max) {
        // Example: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0; if min is above max the
        // result is always min.
        return Math.max(min, Math.min(max, value));
    }
}
