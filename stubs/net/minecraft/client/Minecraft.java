// Stand-in for Minecraft's client: its player, level and pause state.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public Level f_91073_;
    public boolean paused;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }
}
