// Stand-in for Minecraft's PlayerList: the players logged in.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** getPlayers, the live list */
    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
