package de.brivenor.compat.tacz;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class TacZWeaponNames {
    private TacZWeaponNames() {
    }

    /**
     * Returns a display name for a weapon. weaponId must be non-null whenever the key is null,
     * blank, or an untranslated dotted key.
     */
    public static String resolve(String weaponId, String translationKey) {
        if (translationKey != null && !translationKey.isBlank()) {
            String translated = Component.m_237115_(translationKey).getString();
            // Anything except the raw key has been translated. An untranslated
            // key without a dot is used as a literal name; dotted keys fall back
            // to a name derived from the weapon id.
            if (!translated.equals(translationKey)) {
                return translated;
            }
            if (!translationKey.contains(".")) {
                return translationKey;
            }
        }
        // Fallback example: "modid:my_gun-v2" becomes "MY GUN V2". An id without ':' uses the
        // whole id as the path.
        int namespaceSeparator = weaponId.indexOf(':');
        String path = namespaceSeparator >= 0 ? weaponId.substring(namespaceSeparator + 1) : weaponId;
        // Locale.ROOT keeps the upper-casing independent of the system locale.
        return path.replace('_', ' ')
                .replace('-', ' ')
                .replace('/', ' ')
                .toUpperCase(Locale.ROOT);
    }
}
