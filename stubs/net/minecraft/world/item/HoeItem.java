// Stand-in for Minecraft's class HoeItem: a digging tool of a tool material.
package net.minecraft.world.item;

public class HoeItem extends Item {
    private final ToolMaterial material;

    public HoeItem(ToolMaterial material, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties.hoe(material, attackDamage, attackSpeed));
        this.material = material;
    }

    public ToolMaterial material() {
        return material;
    }
}
