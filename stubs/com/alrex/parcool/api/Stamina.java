// Stand-in for ParCool's Stamina (the parkour mod is not rebuilt): a per-player pool of whole points, one
// pool a player shared by both sides, exhausted from empty until full again.
package com.alrex.parcool.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public class Stamina {
    private static final Map<UUID, Stamina> POOLS = new ConcurrentHashMap<>();
    private final int maxValue;
    private int value;
    private boolean exhausted;

    public Stamina(int maxValue) {
        this.maxValue = maxValue;
        this.value = maxValue;
    }

    /** The player's pool, or null when ParCool gave it none. */
    public static Stamina get(Player player) {
        return POOLS.get(player.m_20148_());
    }

    /** ParCool's part: gives a player its pool. */
    public static void attach(Player player, Stamina stamina) {
        POOLS.put(player.m_20148_(), stamina);
    }

    public int getValue() {
        return value;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    public void consume(int amount) {
        setValue(value - amount);
    }

    public void setValue(int newValue) {
        value = Math.max(0, Math.min(maxValue, newValue));
        if (value == 0) {
            exhausted = true;
        } else if (value == maxValue) {
            exhausted = false;
        }
    }
}
