package de.brivenor;

import example.SingleplayerGame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The game for the tests: the example's singleplayer game. Each test class runs in its own JVM, so the
 * mod is constructed once per class, as the game does once per run.
 */
public final class GameFixture {
    public static final String GUN = "tacz:ak47";
    public static final String OTHER_GUN = "tacz:glock_17";

    private GameFixture() {
    }

    /** Loads the mod over a config.toml holding these lines, starts the server, logs the player in and ticks once. */
    public static SingleplayerGame play(Path configDir, boolean parcool, String... configLines) throws IOException {
        Path config = configDir.resolve("tacz_arm_stamina/config.toml");
        Files.createDirectories(config.getParent());
        Files.write(config, List.of(configLines));
        SingleplayerGame.load(configDir, parcool, List.of(GUN, OTHER_GUN));
        SingleplayerGame game = new SingleplayerGame(GUN);
        game.startServer();
        game.logIn();
        game.tick();
        return game;
    }

    public static void ticks(SingleplayerGame game, int count) {
        for (int tick = 0; tick < count; tick++) {
            game.tick();
        }
    }

    /** Edits one value in config.toml and lets Forge's watcher reload the file. */
    public static void setConfig(Path configDir, String key, String value) throws IOException {
        Path config = configDir.resolve("tacz_arm_stamina/config.toml");
        String text = Files.readString(config).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + Matcher.quoteReplacement(value));
        Files.writeString(config, text);
        ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON);
    }

    public interface Action {
        void run() throws Exception;
    }

    /** What the mod logged while the action ran (slf4j-simple writes to System.err). */
    public static String logged(Action action) throws Exception {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
