// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and parses and
// runs a command line against them. A node whose requirement the source fails is unknown to it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {

    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> values = new HashMap<>();
        ArgumentBuilder<S, ?> node = parseChild(roots.values(), reader, source, values);
        while (reader.canRead()) {
            if (reader.peek() != ' ') {
                throw reader.error("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
            node = parseChild(node.getArguments(), reader, source, values);
        }
        if (node.getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, values));
    }

    private ArgumentBuilder<S, ?> parseChild(Collection<? extends ArgumentBuilder<S, ?>> children, StringReader reader,
            S source, Map<String, Object> values) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Unlike Brigadier, which parses each fitting child on through the rest of the line and
        // keeps the best result, this stub keeps the first child whose own token parses and never
        // backtracks.
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            try {
                child.parse(reader, values);
                return child;
            } catch (CommandSyntaxException e) {
                error = error != null ? error : e;
                reader.setCursor(start);
            }
        }
        throw error != null ? error : reader.error("Unknown or incomplete command");
    }
}
