// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public boolean creative;

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
    }

    /** isCreative */
    public boolean m_7500_() {
        // A plain flag here, not game mode.
        return creative;
    }
}
