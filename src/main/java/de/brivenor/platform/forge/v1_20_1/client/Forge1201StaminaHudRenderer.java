/*
 * Draws the stamina bar as a thin segmented strip left of screen centre, with HudLayout choosing
 * its height from the player's health rows, other status bars and mount health. render derives the
 * position and filled width, and drawXpStyleBar then paints the border, background, fill layers
 * and segment markers, replacing each colour's alpha with the fade alpha.
 */
package de.brivenor.platform.forge.v1_20_1.client;

import de.brivenor.core.HudLayout;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;

public final class Forge1201StaminaHudRenderer {
    private static final int BAR_WIDTH = 79;
    private static final int BAR_HEIGHT = 2;
    /**
     * The bar starts 90 pixels left of centre and spans 79 pixels.
     */
    private static final int BAR_X_OFFSET = -90;
    private static final int BAR_Y_GAP = 3;

    private Forge1201StaminaHudRenderer() {
    }

    public static void render(RenderGuiOverlayEvent.Post event, LocalPlayer player, float stamina, float alpha) {
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int x = screenWidth / 2 + BAR_X_OFFSET;
        int y = calculateBarY(screenHeight, player);
        // Fill width is rounded, e.g. stamina 0.5 gives round(39.5) = 40 pixels.
        int filledWidth = Math.round(BAR_WIDTH * stamina);

        drawXpStyleBar(guiGraphics, x, y, filledWidth, alpha);
    }

    private static int calculateBarY(int screenHeight, LocalPlayer player) {
        // One HUD row per 20 points of the summed value, with max(1, …) guaranteeing at least one
        // row.
        int hudRows = getHudRows(player.m_21233_() + player.m_6103_());
        int mountHudRows = 0;
        // Mount rows only count when the vehicle is a living entity.
        if (player.m_20202_() instanceof LivingEntity mount) {
            mountHudRows = getHudRows(mount.m_21233_());
        }

        return HudLayout.calculateBarY(screenHeight, BAR_HEIGHT, BAR_Y_GAP, player.m_7500_() || player.m_5833_(), hudRows, player.m_21230_() > 0, player.m_20146_() < player.m_6062_(), mountHudRows);
    }

    private static int getHudRows(float maxHealth) {
        return Math.max(1, Mth.m_14167_(maxHealth / 20.0F));
    }

    private static void drawXpStyleBar(GuiGraphics guiGraphics, int x, int y, int filledWidth, float alpha) {
        int backgroundTop = 0xFF000000;
        int backgroundMain = 0xFF18212D;
        int backgroundHighlight = 0xFF3A4654;
        int filledMain = 0xFF0959B8;
        int filledShade = 0xFF168DFF;
        int filledHighlight = 0xFF75C7FF;
        int segmentLine = 0x80405060;
        int activeSegmentLine = 0x80256FAF;

        // The border extends one pixel on each side; the body and an 80%-alpha top highlight
        // follow.
        guiGraphics.m_280509_(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, withAlpha(backgroundTop, alpha));
        guiGraphics.m_280509_(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, withAlpha(backgroundMain, alpha));
        guiGraphics.m_280509_(x, y, x + BAR_WIDTH, y + 1, withAlpha(backgroundHighlight, alpha * 0.80F));

        // Fill layers stack from the full height up to the top row.
        if (filledWidth > 0) {
            guiGraphics.m_280509_(x, y, x + filledWidth, y + BAR_HEIGHT, withAlpha(filledMain, alpha));
            guiGraphics.m_280509_(x, y, x + filledWidth, y + BAR_HEIGHT - 1, withAlpha(filledShade, alpha));
            guiGraphics.m_280509_(x, y, x + filledWidth, y + 1, withAlpha(filledHighlight, alpha));
        }

        // Markers every 8 pixels (x+8 to x+72, nine in all); markers inside the filled part use
        // the active colour.
        for (int tickX = x + 8; tickX < x + BAR_WIDTH; tickX += 8) {
            int marker = tickX < x + filledWidth ? activeSegmentLine : segmentLine;
            guiGraphics.m_280509_(tickX, y, tickX + 1, y + BAR_HEIGHT, withAlpha(marker, alpha));
        }
    }

    /**
     * The colour's own alpha byte is discarded, e.g. alpha 0.5 gives round(127.5) = 128 as the new
     * top byte.
     */
    private static int withAlpha(int color, float alpha) {
        int alphaByte = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);

        return (color & 0x00FFFFFF) | (alphaByte << 24);
    }
}
