package de.brivenor.core;

/**
 * Calculates the HUD position for various screen layouts, considering different elements such as hearts,
 * armor, and mount health.
 * This class ensures that the stamina bar is positioned correctly without overlapping other HUD elements.
 */
public final class HudLayout {
    private static final int HUD_ROW_HEIGHT = 10;
    private static final int HEARTS_BASELINE_OFFSET = 39;
    private static final int HOTBAR_TOP_OFFSET = 22;

    private HudLayout() {
    }

    /** Calculates the HUD position without overlapping Air/Breath, Hearts, Armor or mount health. */
    public static int calculateBarY(
            int screenHeight,
            int barHeight,
            int barGap,
            boolean creativeLike,
            int healthRows,
            boolean hasArmor,
            boolean hasLowAir,
            int mountHealthRows) {
        if (creativeLike) {
            // Creative-like modes draw no hearts or armor, so the bar sits just above the hotbar.
            return screenHeight - HOTBAR_TOP_OFFSET - barHeight - barGap;
        }

        int heartsY = screenHeight - HEARTS_BASELINE_OFFSET;
        // Each extra health row lifts the top by 10; zero rows count as one. Example: height 240,
        // two rows gives 191.
        int highestHudRowY = heartsY - (Math.max(1, healthRows) - 1) * HUD_ROW_HEIGHT;
        if (hasArmor) {
            highestHudRowY -= HUD_ROW_HEIGHT;
        }
        if (hasLowAir) {
            // Air occupies one row above the hearts; min keeps whichever position is higher on
            // screen.
            highestHudRowY = Math.min(highestHudRowY, heartsY - HUD_ROW_HEIGHT);
        }
        if (mountHealthRows > 0) {
            // Mount health rows stack upward from the hearts baseline, like player health rows.
            highestHudRowY = Math.min(highestHudRowY, heartsY - (Math.max(1, mountHealthRows) - 1) * HUD_ROW_HEIGHT);
        }
        return highestHudRowY - barHeight - barGap;
    }
}
