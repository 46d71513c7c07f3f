// Stand-in for Minecraft's ItemStack: a held item.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item());
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }
}
