// Stand-in for Mojang's profile and session servers, on 127.0.0.1. It knows only the player names
// it is started with; each one's "textures" property names a texture for that player, and an
// unknown name gets 404.
package host;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MojangServers {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<String> players;

    /** Port 0 takes any free one. */
    public MojangServers(int port, List<String> players) throws IOException {
        this.players = players;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/profiles/minecraft/", exchange -> answer(exchange, false));
        server.createContext("/session/minecraft/profile/", exchange -> answer(exchange, true));
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The profile API looks a player up by name, the session server by id. */
    private void answer(HttpExchange exchange, boolean session) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        String name = players.stream()
                .filter(player -> session ? id(player).equals(key) : player.equalsIgnoreCase(key))
                .findFirst().orElse(null);
        if (name == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = GSON.toJson(session ? profile(name) : Map.of("id", id(name), "name", name))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static String id(String name) {
        // Gives the offline-mode UUID of the name, while Mojang's servers give each account its
        // own random id.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    private static Map<String, Object> profile(String name) {
        String textures = GSON.toJson(Map.of("profileName", name, "textures",
                Map.of("SKIN", Map.of("url", "http://textures.minecraft.net/texture/" + name.toLowerCase()))));
        String value = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
        // The signature is only a SHA-256 hash of the value; Mojang signs with its private RSA
        // key, so a real signature check would reject it.
        String signature = Base64.getEncoder()
                .encodeToString(Hashing.sha256().hashString(value, StandardCharsets.UTF_8).asBytes());
        return Map.of("id", id(name), "name", name,
                "properties", List.of(Map.of("name", "textures", "value", value, "signature", signature)));
    }
}
