// Stand-in for Forge and the game: loads the mod as Forge does, starts a server with one player
// (permission level 4, in the overworld at 0 64 0) and plays what that player types on standard
// input. Everything the player is told is printed.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public class ConsoleHost {

    static final String HELP = "Type /<command>, use, attack, op <0-4>, tp <x> <y> <z>, rejoin, render or quit.";

    public final MinecraftServer server;
    public final ServerPlayer player;
    private final MojangServers mojang;
    private final PrintStream out;
    private final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();

    /** The players are the names the Mojang stand-in knows. */
    public ConsoleHost(Path gameDir, PrintStream out, List<String> players) throws Exception {
        this.out = out;
        mojang = new MojangServers(0, players);
        System.setProperty("duckynpc.profileApi", mojang.address());
        System.setProperty("duckynpc.sessionServer", mojang.address());
        FMLPaths.setGameDir(gameDir);

        IEventBus modBus = new IEventBus();
        new FMLJavaModLoadingContext(modBus);
        Class<?> modClass = Class.forName("com.norvenex.duckynpc.DuckynpcMod");
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalStateException(modClass + " carries no @Mod");
        }
        modClass.getConstructor().newInstance();
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(renderers);

        server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        player = new ServerPlayer(server.overworld(), out);
        player.setPermissionLevel(4);
        player.m_6034_(0, 64, 0);
    }

    public static void main(String[] args) throws Exception {
        ConsoleHost host = new ConsoleHost(Path.of("run"), System.out, List.of(args));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = in.readLine();
        while (line != null && host.handle(line)) {
            line = in.readLine();
        }
        host.stop();
    }

    /** Plays one line; false once the player quits. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "quit" -> {
                    return false;
                }
                // Only m_7111_ is called here, whereas a right-click on an entity in the game also
                // goes on to the entity's interact method.
                case "use" -> nearestEntity().m_7111_(player, player.m_20182_(), InteractionHand.MAIN_HAND);
                // Deals a fixed 1 point of damage to the entity directly; in the game, an attack
                // goes through the player and scales with its attack damage and weapon.
                case "attack" -> nearestEntity().m_6469_(new DamageSource(player), 1.0f);
                case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
                case "tp" -> player.m_6034_(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]));
                case "rejoin" -> rejoin();
                case "render" -> render();
                default -> {
                    if (line.startsWith("/")) {
                        server.m_129892_().m_230957_(player.m_20203_(), line);
                    } else {
                        out.println(HELP);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println(e.getMessage() + ". " + HELP);
        }
        return true;
    }

    public void stop() {
        mojang.stop();
    }

    private Entity nearestEntity() {
        Vec3 at = player.m_20182_();
        return player.m_9236_().entities.stream()
                .min(Comparator.comparingDouble(entity -> Math.pow(entity.m_20182_().f_82479_ - at.f_82479_, 2)
                        + Math.pow(entity.m_20182_().f_82480_ - at.f_82480_, 2)
                        + Math.pow(entity.m_20182_().f_82481_ - at.f_82481_, 2)))
                .orElseThrow(() -> new IllegalStateException("Nothing here to use or attack"));
    }

    /** Saves each entity to its tag and loads it back as a new entity of its registered type. */
    private void rejoin() {
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : List.copyOf(level.entities)) {
                CompoundTag tag = entity.save();
                level.entities.remove(entity);
                Entity loaded = entity.getType().create(level);
                loaded.load(tag);
                level.m_7967_(loaded);
            }
        }
    }

    /** What the client shows: each entity of the player's level, synced to the client and rendered. */
    @SuppressWarnings("unchecked")
    private void render() {
        Level clientLevel = new Level(player.m_9236_().m_46472_(), true);
        for (Entity entity : player.m_9236_().entities) {
            Entity client = entity.getType().create(clientLevel);
            client.getEntityData().assignValues(entity.getEntityData());
            EntityRenderer<Entity> renderer = ((EntityRendererProvider<Entity>) renderers
                    .getRenderer(entity.getType())).create(new EntityRendererProvider.Context());
            out.println(entity.getCustomName().getString() + ": " + renderer.m_5478_(client));
        }
    }
}
