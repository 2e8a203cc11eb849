// Stand-in for Brigadier (not the real library): a command tree that parses a line word by word and runs the matching action.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() { }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Found<S> found = parse(root, reader, source, new LinkedHashMap<>());
        if (found.error != null) throw found.error;
        return found.command.run(new CommandContext<>(source, input, found.arguments));
    }

    private record Found<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) { }

    private Found<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String line = reader.getString();
        CommandSyntaxException error = null;
        String nextWord = reader.readWord();
        reader.setCursor(start);
        // Takes the first child whose parse reaches a command and drops the rest, whereas
        // Brigadier parses every relevant child and ranks the results to pick the best one.
        for (CommandNode<S> child : node.getRelevantNodes(nextWord)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", line, reader.getCursor());
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) return new Found<>(child.getCommand(), args, null);
                error = new CommandSyntaxException("Unknown or incomplete command", line, reader.getCursor());
                continue;
            }
            reader.read();
            Found<S> deeper = parse(child, reader, source, args);
            if (deeper.error == null) return deeper;
            error = deeper.error;
        }
        if (error == null) error = new CommandSyntaxException("Unknown or incomplete command", line, start);
        return new Found<>(null, null, error);
    }
}
