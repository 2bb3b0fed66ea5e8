// Stand-in for the game's ServerLevel: a server-side dimension that entities are added to.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean m_7967_(Entity entity) {
        // Adds the entity without the game's duplicate-UUID check or Forge's join event.
        return entities.add(entity);
    }

    public Iterable<Entity> m_8583_() {
        return entities;
    }
}
