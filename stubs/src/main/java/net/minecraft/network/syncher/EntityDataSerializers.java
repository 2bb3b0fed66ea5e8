// Stand-in for the game's EntityDataSerializers: the string type the mod syncs.
package net.minecraft.network.syncher;

public class EntityDataSerializers {

    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {
    };
}
