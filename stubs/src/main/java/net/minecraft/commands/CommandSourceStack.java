// Stand-in for the game's CommandSourceStack: who runs a command, at which permission level, and
// where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {

    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(Entity entity, int permissionLevel) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public MinecraftServer m_81377_() {
        return entity.m_20194_();
    }

    public Vec3 getPosition() {
        return entity.m_20182_();
    }

    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(entity, level);
    }

    public void m_81352_(Component message) {
        entity.sendSystemMessage(message);
    }

    /**
     * broadcastToOps is ignored, whereas the game also tells other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        entity.sendSystemMessage(message.get());
    }
}
