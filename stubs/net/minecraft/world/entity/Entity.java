// Stand-in for Minecraft's Entity (the game is not rebuilt): identity, level, movement, a seeded random,
// vehicle, air and spectator state.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private final RandomSource random;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    public Entity vehicle;
    public int airSupply = 300;
    public boolean spectator;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        this.random = new RandomSource(uuid.getLeastSignificantBits());
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 movement) {
        this.deltaMovement = movement;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    /** getVehicle */
    public Entity m_20202_() {
        return vehicle;
    }

    /** getAirSupply */
    public int m_20146_() {
        return airSupply;
    }

    /** getMaxAirSupply */
    public int m_6062_() {
        return 300;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return spectator;
    }
}
