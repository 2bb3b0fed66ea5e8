// Stand-in for the game's ServerPlayer: a player with a permission level whose chat is printed.
package net.minecraft.server.level;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final PrintStream chat;
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, PrintStream chat) {
        super(level);
        this.chat = chat;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public void sendSystemMessage(Component message) {
        chat.println(message.getString());
    }
}
