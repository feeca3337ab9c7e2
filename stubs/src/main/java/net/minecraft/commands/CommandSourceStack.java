// Stand-in for Minecraft's CommandSourceStack: a command's source (MechTrowel reads nothing from it).
package net.minecraft.commands;

public class CommandSourceStack {
}
