// Stand-in for Brigadier's CommandDispatcher: a tree of registered commands, and running a line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs a command line (without the leading slash): words separated by single spaces walk the
     * tree, trying children in registration order, and the command of the node where the input
     * ends runs. Throws when no path consumes the whole line and ends on a node with a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = resolve(root, reader, arguments);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> resolve(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) {
        if (!reader.canRead()) {
            return node.getCommand();
        }
        int start = reader.getCursor();
        if (node != root) {
            if (reader.peek() != ' ') {
                return null;
            }
            reader.skip();
        }
        int afterSeparator = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            Map<String, Object> attempt = new HashMap<>(arguments);
            if (child.parse(reader, attempt)) {
                Command<S> command = resolve(child, reader, attempt);
                if (command != null) {
                    arguments.putAll(attempt);
                    return command;
                }
            }
            reader.setCursor(afterSeparator);
        }
        reader.setCursor(start);
        return null;
    }
}
