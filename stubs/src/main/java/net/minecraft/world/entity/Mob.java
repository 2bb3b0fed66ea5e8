// Stand-in for the game's Mob, the living entity here: like the game, it refuses an entity type
// that got no attributes.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public abstract class Mob extends Entity {

    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (type.getAttributes() == null) {
            throw new IllegalStateException("Entity type " + type.getId() + " has no attributes");
        }
    }

    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder();
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean m_6785_(double distance) {
        return !persistenceRequired;
    }
}
