// Stand-in for Forge's ConfigTracker and config watcher: loads, reloads and unloads the registered config files as Forge does and
// tells the mod bus.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    void trackConfig(ModConfig config) {
        configs.add(config);
    }

    /**
     * All types are read from the one config folder here; Forge loads server configs from each
     * world's serverconfig folder, given to its loadConfigs as a second argument.
     */
    public void loadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() != type) {
                continue;
            }
            Path path = config.getFullPath();
            try {
                Files.createDirectories(path.getParent());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            CommentedFileConfig data = CommentedFileConfig.builder(path, TomlFormat.instance())
                    .sync()
                    .preserveInsertionOrder()
                    .build();
            data.load();
            if (config.getSpec().correct(data)) {
                data.save();
            }
            config.setConfigData(data);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Forge's file watcher: an edited file is read again and the mod bus told. */
    public void reloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() == type && config.getConfigData() instanceof CommentedFileConfig data) {
                data.load();
                config.setConfigData(data);
                FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            CommentedConfig data = config.getConfigData();
            if (config.getType() != type || data == null) {
                continue;
            }
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Unloading(config));
            ((CommentedFileConfig) data).close();
            config.setConfigData(null);
        }
    }
}
