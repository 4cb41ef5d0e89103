/*
 * Names the position of a cell in a three-block-tall stack. Each constant's lower-case name is its
 * serialized value for the shared SHAPE property.
 */
package com.renrito.exfilcraft.block;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public enum TripleShape implements StringRepresentable {
    BOTTOM("bottom"),
    MIDDLE("middle"),
    TOP("top");

    public static final EnumProperty<TripleShape> SHAPE = EnumProperty.create("shape", TripleShape.class);

    private final String name;

    TripleShape(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

}
