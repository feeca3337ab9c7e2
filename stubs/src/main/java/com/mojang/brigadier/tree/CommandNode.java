// Stand-in for Brigadier's CommandNode: a literal word or a named argument, its command and children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** {@code type} is null for a literal. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Iterable<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Merges a node of the same name into the existing one (as registering twice does). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> child : node.children.values()) {
            existing.addChild(child);
        }
    }

    /**
     * Reads this node at the cursor: a literal must match the whole next word; an argument stores
     * its parsed value. Returns false (cursor unchanged) when it does not match.
     */
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (type == null) {
            if (reader.readUnquotedString().equals(name)) {
                return true;
            }
            reader.setCursor(start);
            return false;
        }
        try {
            arguments.put(name, type.parse(reader));
            return true;
        } catch (CommandSyntaxException e) {
            reader.setCursor(start);
            return false;
        }
    }
}
