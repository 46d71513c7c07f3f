/*
 * Registers the mod under its id and hands setup to Forge1201Bootstrap.initialize at construction.
 */
package de.brivenor;

import de.brivenor.platform.forge.v1_20_1.Forge1201Bootstrap;

import net.minecraftforge.fml.common.Mod;

@Mod(ArmStaminaMod.MOD_ID)
public class ArmStaminaMod {

    public static final String MOD_ID = "tacz_arm_stamina";

    public ArmStaminaMod() {
        Forge1201Bootstrap.initialize();
    }
}
