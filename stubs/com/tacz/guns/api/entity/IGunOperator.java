// Stand-in for TACZ's IGunOperator: in the game every living entity is one.
package com.tacz.guns.api.entity;

import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return entity;
    }

    boolean getSynIsAiming();

    void aim(boolean aiming);
}
