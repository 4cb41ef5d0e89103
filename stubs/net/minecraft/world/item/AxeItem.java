// Stand-in for Minecraft's class AxeItem: a digging tool of a tool material.
package net.minecraft.world.item;

public class AxeItem extends Item {
    private final ToolMaterial material;

    public AxeItem(ToolMaterial material, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties.axe(material, attackDamage, attackSpeed));
        this.material = material;
    }

    public ToolMaterial material() {
        return material;
    }
}
