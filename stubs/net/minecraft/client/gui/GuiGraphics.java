// Stand-in for Minecraft's GuiGraphics: fills paint, alpha-blended, into an image.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphics {
    private final BufferedImage image;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    /** fill: the rectangle between the two corners in an ARGB colour */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Graphics2D graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        graphics.dispose();
    }
}
