// Stand-in for the game's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {

    protected Player(Level level) {
        // The type is null here, while the game passes EntityType.PLAYER.
        super(null, level);
    }
}
