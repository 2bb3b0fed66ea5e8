// Stand-in for the game client's Minecraft: the one client and its skin manager.
package net.minecraft.client;

import net.minecraft.client.resources.SkinManager;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    private final SkinManager skinManager = new SkinManager();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public SkinManager m_91109_() {
        return skinManager;
    }
}
