// Stand-in for Forge's ModConfig: one registered config file; ConfigTracker loads it.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private CommentedConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        ConfigTracker.INSTANCE.trackConfig(this);
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    /**
     * Built from the config folder at any time here; Forge's reads the path of the loaded file
     * data.
     */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    public CommentedConfig getConfigData() {
        return configData;
    }

    void setConfigData(CommentedConfig configData) {
        this.configData = configData;
        spec.setConfig(configData);
    }
}
