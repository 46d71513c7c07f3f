/*
 * Checks the three packets at the byte and handler level without a running game. The rules packet
 * must encode the same bytes after a decode. Its handler must install the rules that
 * WeaponStatsConfig.clientRules reads, and its decoder must reject out-of-range entry counts. Both
 * stamina packets must bound the values they carry, and the serverbound one must ignore a value
 * that arrives without a sender.
 */
package de.brivenor.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brivenor.common.ArmStaminaState;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.StaminaRuleValues;
import de.brivenor.core.WeaponStats;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

/** The packets' round trips, the rejected entry counts and the bounds on stamina values. */
class PacketTest {
    /**
     * Global rules with a 0.006 aim drain and a 0.01 shot drain. The client checks below expect to
     * find these for weapons not listed.
     */
    private static final StaminaRuleValues RULES = new StaminaRuleValues(0.006F, 0.01F, 35, 0.0175F, 0.35F, 7.0F, 6.0F);

    @Test
    void rulesSurviveTheRoundTripAndReachTheClientRules() {
        // The map is insertion-ordered with z before a. The byte comparison below needs encode to
        // produce the same bytes for the decoded map as for this one.
        Map<String, WeaponStats> weapons = new LinkedHashMap<>();
        weapons.put("z:gun", new WeaponStats(4.0F, -1.0F, 2.0F, 0.5F));
        weapons.put("a:gun", new WeaponStats(-1.0F, 0.0F, 1.0F, 1.0F));
        ByteBuf sent = Unpooled.buffer();
        ClientboundRulesSyncPacket.encode(new ClientboundRulesSyncPacket(RULES, weapons, true), new FriendlyByteBuf(sent));
        ClientboundRulesSyncPacket decoded = ClientboundRulesSyncPacket.decode(new FriendlyByteBuf(sent.copy()));
        ByteBuf again = Unpooled.buffer();
        ClientboundRulesSyncPacket.encode(decoded, new FriendlyByteBuf(again));
        // Equal bytes show that decoding keeps every field and entry that encoding writes.
        assertArrayEquals(ByteBufUtil.getBytes(sent), ByteBufUtil.getBytes(again));

        // A context with no sender is enough here. handle must mark the packet as handled and
        // install the rules that clientRules then returns.
        NetworkEvent.Context context = new NetworkEvent.Context(null);
        ClientboundRulesSyncPacket.handle(decoded, () -> context);
        assertTrue(context.getPacketHandled());
        // A weapon that is not listed gets the global rules. z:gun's 4 per second becomes 0.2 per
        // tick, and a:gun's shot drain of 0.0 stays fixed instead of falling back to 0.01.
        assertEquals(RULES, StaminaRuleValues.from(WeaponStatsConfig.clientRules("other:gun")));
        assertEquals(0.2F, WeaponStatsConfig.clientRules("z:gun").aimDrainPerTick());
        assertEquals(0.0F, WeaponStatsConfig.clientRules("a:gun").shotDrain());
    }

    @Test
    void entryCountsOutsideZeroTo4096AndLongIdsAreRejected() {
        // Both one past 4096 and a negative count must make decode throw IllegalArgumentException.
        for (int count : new int[] {4097, -1}) {
            // The buffer is written by hand: the rule values and the boolean, then the tampered
            // count with no entries after it.
            FriendlyByteBuf tampered = new FriendlyByteBuf(Unpooled.buffer());
            tampered.writeFloat(RULES.aimDrainPerTick());
            tampered.writeFloat(RULES.shotDrain());
            tampered.m_130130_(RULES.recoveryDelayTicks());
            for (int index = 0; index < 4; index++) {
                tampered.writeFloat(1.0F);
            }
            tampered.writeBoolean(false);
            tampered.m_130130_(count);
            assertThrows(IllegalArgumentException.class, () -> ClientboundRulesSyncPacket.decode(tampered));
        }
        // The id "a:" plus 255 letters is 257 characters long, and encode must refuse it with a
        // runtime exception.
        Map<String, WeaponStats> longId = Map.of("a:" + "g".repeat(255), new WeaponStats(1.0F, 1.0F, 1.0F, 1.0F));
        assertThrows(RuntimeException.class, () -> ClientboundRulesSyncPacket.encode(
                new ClientboundRulesSyncPacket(RULES, longId, false), new FriendlyByteBuf(Unpooled.buffer())));
    }

    @Test
    void staminaIsBoundedOnBothWaysAndASenderlessValueIsDropped() {
        UUID playerId = UUID.randomUUID();
        FriendlyByteBuf toClient = new FriendlyByteBuf(Unpooled.buffer());
        // A value of 1.5 sent to the client is stored as 1.0.
        ClientboundStaminaSyncPacket.encode(new ClientboundStaminaSyncPacket(playerId, 1.5F), toClient);
        ClientboundStaminaSyncPacket.handle(ClientboundStaminaSyncPacket.decode(toClient), () -> new NetworkEvent.Context(null));
        assertEquals(1.0F, ArmStaminaState.getClientSyncedStamina(playerId));

        ServerPlayer player = new ServerPlayer(new Level(false), playerId);
        // The server also bounds the client's value: −0.2 becomes 0.0, and NaN becomes a full 1.0.
        send(new ServerboundStaminaSyncPacket(-0.2F), player);
        assertEquals(0.0F, ArmStaminaState.getServerStamina(player));
        send(new ServerboundStaminaSyncPacket(Float.NaN), player);
        assertEquals(1.0F, ArmStaminaState.getServerStamina(player), "NaN reads as full");
        ArmStaminaState.applyServerSync(player, 0.5F);
        // Without a sender the packet is still marked as handled but changes no player's stamina,
        // so the 0.5 set just before stays.
        NetworkEvent.Context context = send(new ServerboundStaminaSyncPacket(0.1F), null);
        assertTrue(context.getPacketHandled());
        assertEquals(0.5F, ArmStaminaState.getServerStamina(player));
    }

    /**
     * Sends one packet through encode, decode and handle in turn, using a context with the given
     * sender. Every check therefore covers both the wire format and the handler, and the returned
     * context can be inspected.
     */
    private static NetworkEvent.Context send(ServerboundStaminaSyncPacket packet, ServerPlayer sender) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        ServerboundStaminaSyncPacket.encode(packet, buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        ServerboundStaminaSyncPacket.handle(ServerboundStaminaSyncPacket.decode(buffer), () -> context);
        return context;
    }
}
