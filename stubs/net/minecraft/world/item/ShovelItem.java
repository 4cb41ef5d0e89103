// Stand-in for Minecraft's class ShovelItem: a digging tool of a tool material.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    private final ToolMaterial material;

    public ShovelItem(ToolMaterial material, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties.shovel(material, attackDamage, attackSpeed));
        this.material = material;
    }

    public ToolMaterial material() {
        return material;
    }
}
