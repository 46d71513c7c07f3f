// Stand-in for Minecraft's LivingEntity: main hand, health, absorption and armour. As in the game with TACZ,
// every living entity is a gun operator with an aiming flag.
package net.minecraft.world.entity;

import com.tacz.guns.api.entity.IGunOperator;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity implements IGunOperator {
    public ItemStack mainHand = ItemStack.EMPTY;
    public float maxHealth = 20.0F;
    public float absorption;
    public int armor;
    private volatile boolean aiming;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return maxHealth;
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return absorption;
    }

    /** getArmorValue */
    public int m_21230_() {
        return armor;
    }

    @Override
    public boolean getSynIsAiming() {
        return aiming;
    }

    @Override
    public void aim(boolean aiming) {
        this.aiming = aiming;
    }
}
