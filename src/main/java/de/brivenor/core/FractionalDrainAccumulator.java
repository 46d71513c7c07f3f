package de.brivenor.core;

/**
 * Converts small recurring floating-point drains into whole capacity points without losing
 * fractions such as 1.5 points per tick.
 */
public final class FractionalDrainAccumulator {
    private double remainder;

    /** Returns whole capacity points ready to apply and keeps the fractional remainder. */
    public int take(float fraction, int capacity) {
        // Non-finite, zero or negative input returns 0 and leaves the stored remainder untouched.
        if (!Float.isFinite(fraction) || fraction <= 0.0F || capacity <= 0) {
            return 0;
        }

        double requested = (double) fraction * capacity + remainder;
        double nearestInteger = Math.rint(requested);
        // Snaps values within 1e-6 of an integer so float error cannot yield one point too few.
        if (Math.abs(requested - nearestInteger) < 1.0e-6D) {
            requested = nearestInteger;
        }

        // Example: fraction 0.5, capacity 3 gives 1.5, so calls return 1, then 2.
        int wholeUnits = (int) Math.floor(requested);
        remainder = requested - wholeUnits;
        return wholeUnits;
    }

    public void clear() {
        remainder = 0.0D;
    }
}
