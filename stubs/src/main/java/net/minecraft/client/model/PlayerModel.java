// Stand-in for the client's PlayerModel: nothing is drawn here.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel<T> {

    public PlayerModel(ModelPart root, boolean slim) {
    }
}
