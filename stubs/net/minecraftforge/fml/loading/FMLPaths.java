// Stand-in for Forge's FMLPaths: the config folder, set by the launcher.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config");

    public Path get() {
        return path;
    }

    /** The launcher's part: where the game keeps its config files. */
    public void set(Path path) {
        this.path = path;
    }
}
