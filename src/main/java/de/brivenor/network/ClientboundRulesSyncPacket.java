/*
 * Carries the server's base stamina rules, its per-weapon stat overrides and the ParCool flag to a
 * client, where they replace the client's view of those settings. The encode method writes seven
 * rule values, then the flag, then an entry count, then one id plus four floats per weapon, and
 * decode must read them back in exactly that order. The handler applies the rules and the ParCool
 * flag on the client's main thread.
 */
package de.brivenor.network;

import de.brivenor.compat.parcool.ParCoolCompat;
import de.brivenor.config.WeaponStatsConfig;
import de.brivenor.core.StaminaRuleValues;
import de.brivenor.core.WeaponStats;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends globally enforced server rules and known weapon overrides to clients.
 */
public final class ClientboundRulesSyncPacket {
    /**
     * The decode method rejects any count outside 0 to 4096 with an exception before it reads a
     * single entry, so a malformed count cannot drive a huge read loop.
     */
    private static final int MAX_WEAPON_ENTRIES = 4096;
    /**
     * The same limit applies when each weapon id is written and when it is read, so server-side
     * ids must fit within it.
     */
    private static final int MAX_WEAPON_ID_LENGTH = 256;

    private final StaminaRuleValues baseRules;
    private final Map<String, WeaponStats> weaponStats;
    private final boolean useParCoolStamina;

    public ClientboundRulesSyncPacket(StaminaRuleValues baseRules,
                                      Map<String, WeaponStats> weaponStats,
                                      boolean useParCoolStamina) {
        this.baseRules = baseRules;
        // Copied into a LinkedHashMap so the packet keeps its own iteration order, and later
        // changes to the caller's map do not alter what gets encoded.
        this.weaponStats = new LinkedHashMap<>(weaponStats);
        this.useParCoolStamina = useParCoolStamina;
    }

    public static void encode(ClientboundRulesSyncPacket packet, FriendlyByteBuf buffer) {
        StaminaRuleValues rules = packet.baseRules;
        buffer.writeFloat(rules.aimDrainPerTick());
        buffer.writeFloat(rules.shotDrain());
        // recoveryDelayTicks is the only integer rule, and it must stay in third place both here
        // and in the constructor call in decode.
        buffer.m_130130_(rules.recoveryDelayTicks());
        buffer.writeFloat(rules.recoveryPerTick());
        buffer.writeFloat(rules.jitterStartStamina());
        buffer.writeFloat(rules.emptyStaminaSpreadMultiplier());
        buffer.writeFloat(rules.emptyStaminaDirectionJitterDegrees());
        buffer.writeBoolean(packet.useParCoolStamina);
        buffer.m_130130_(packet.weaponStats.size());
        packet.weaponStats.forEach((weaponId, stats) -> {
            buffer.m_130072_(weaponId, MAX_WEAPON_ID_LENGTH);
            buffer.writeFloat(stats.aimDrainPerSecond());
            buffer.writeFloat(stats.shotDrain());
            buffer.writeFloat(stats.aimSpreadMultiplier());
            buffer.writeFloat(stats.hipFireSpreadMultiplier());
        });
    }

    public static ClientboundRulesSyncPacket decode(FriendlyByteBuf buffer) {
        StaminaRuleValues baseRules = new StaminaRuleValues(
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.m_130242_(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat()
        );
        boolean useParCoolStamina = buffer.readBoolean();
        int entryCount = buffer.m_130242_();
        if (entryCount < 0 || entryCount > MAX_WEAPON_ENTRIES) {
            throw new IllegalArgumentException("Invalid TACZ stamina weapon entry count: " + entryCount);
        }

        Map<String, WeaponStats> weaponStats = new LinkedHashMap<>();
        for (int index = 0; index < entryCount; index++) {
            // Each id is read with the same length limit that encode uses; a duplicate id
            // overwrites the earlier entry in the map.
            String weaponId = buffer.m_130136_(MAX_WEAPON_ID_LENGTH);
            weaponStats.put(
                    weaponId,
                    new WeaponStats(
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readFloat()
                    )
            );
        }

        return new ClientboundRulesSyncPacket(baseRules, weaponStats, useParCoolStamina);
    }

    public static void handle(ClientboundRulesSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The rules and the ParCool flag are applied together inside the queued task, so both
        // updates land on the main thread.
        context.enqueueWork(() -> {
            WeaponStatsConfig.applyClientSync(packet.baseRules, packet.weaponStats);
            ParCoolCompat.applyClientServerSetting(packet.useParCoolStamina);
        });
        context.setPacketHandled(true);
    }
}
