// Stand-in for Minecraft's Item: a kind of thing a stack holds.
package net.minecraft.world.item;

public class Item {
}
