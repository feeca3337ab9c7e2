// Stand-in for Brigadier's ArgumentBuilder: builds a command node with its children and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected Command<S> getCommand() {
        return command;
    }

    public abstract CommandNode<S> build();

    /** Adds the built children to {@code node} and returns it. */
    protected CommandNode<S> withChildren(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            node.addChild(child);
        }
        return node;
    }
}
