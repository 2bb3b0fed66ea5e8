// Stand-in for the game's Vec3Argument: three coordinates, each a number, ~ or ~n (relative to the
// source's position).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.UnaryOperator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<UnaryOperator<Vec3>> {

    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    @SuppressWarnings("unchecked")
    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        return ((UnaryOperator<Vec3>) context.getArgument(name, UnaryOperator.class))
                .apply(context.getSource().getPosition());
    }

    @Override
    public UnaryOperator<Vec3> parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            String number = reader.readUnquotedString();
            try {
                values[i] = number.isEmpty() && relative[i] ? 0 : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw reader.error("Expected a coordinate, found '" + number + "'");
            }
        }
        // Whole absolute x and z get no 0.5 added, as the game's default does, and ^ local
        // coordinates are not accepted.
        return origin -> new Vec3(
                values[0] + (relative[0] ? origin.f_82479_ : 0),
                values[1] + (relative[1] ? origin.f_82480_ : 0),
                values[2] + (relative[2] ? origin.f_82481_ : 0));
    }
}
