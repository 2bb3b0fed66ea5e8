// Stand-in for the client's ModelPart: a baked model layer, empty here.
package net.minecraft.client.model.geom;

public class ModelPart {
}
