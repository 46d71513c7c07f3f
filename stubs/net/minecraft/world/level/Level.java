// Stand-in for Minecraft's Level: its side, and adding an entity, which Forge announces on its bus.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    /** isClientSide */
    public final boolean f_46443_;

    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        return !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
    }
}
