/*
 * Constructs the mod with the environment set to a dedicated server, then drives client-side
 * events against a player placed by hand. If client handlers were registered, the client tick
 * while aiming and the client-side shot would each drain stamina. The unchanged 1.0 at the end
 * shows that neither handler ran.
 */
package de.brivenor.platform.forge.v1_20_1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.GunItem;

import de.brivenor.ArmStaminaMod;
import de.brivenor.common.ArmStaminaState;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: a dedicated server never registers the client handlers. */
class DedicatedServerLoadTest {
    @Test
    void aDedicatedServerRegistersNoClientHandlers(@TempDir Path dir) {
        FMLPaths.CONFIGDIR.set(dir);
        // The dist must be switched before construction, since the mod is built right after this
        // line.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new ArmStaminaMod();

        LocalPlayer player = new LocalPlayer(new Level(true), UUID.randomUUID());
        // The client singleton is given this player and its level, so any client handler that had
        // been registered would find a player to drain.
        Minecraft.m_91087_().f_91074_ = player;
        Minecraft.m_91087_().f_91073_ = player.m_9236_();
        player.mainHand = new ItemStack(new GunItem(new ResourceLocation("tacz:ak47")));
        player.aim(true);
        // A client tick at the end phase while aiming, followed by a client-side fire event.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, player.mainHand, LogicalSide.CLIENT));
        assertEquals(1.0F, ArmStaminaState.getClientStamina(player));
    }
}
