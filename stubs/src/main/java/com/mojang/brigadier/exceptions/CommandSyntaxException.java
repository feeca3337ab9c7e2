// Stand-in for Brigadier's CommandSyntaxException: a command or SNBT text that did not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
