// Stand-in for the game's MinecraftServer: the overworld, the nether and the end, and the commands.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Only the three vanilla dimensions exist, made in the constructor, and nothing ticks.
 */
public class MinecraftServer {

    private final List<ServerLevel> levels = new ArrayList<>();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        for (String dimension : List.of("overworld", "the_nether", "the_end")) {
            levels.add(new ServerLevel(this, new ResourceKey<>(new ResourceLocation(dimension))));
        }
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public Commands m_129892_() {
        return commands;
    }
}
