// Stand-in for Minecraft's Component: a translatable text looked up in the loaded language.
package net.minecraft.network.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Component {
    /** The loaded language: translation key to text. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();
    private final String key;

    private Component(String key) {
        this.key = key;
    }

    /** translatable */
    public static Component m_237115_(String key) {
        return new Component(key);
    }

    /** The translated text, or the key when the language has none. */
    public String getString() {
        return LANGUAGE.getOrDefault(key, key);
    }
}
