// Stand-in for Forge's ModList: the ids of the loaded mods, set by the launcher.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new CopyOnWriteArraySet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** The launcher's part: the mods found in the mods folder. */
    public void setLoaded(String... modIds) {
        loaded.clear();
        loaded.addAll(Set.of(modIds));
    }
}
