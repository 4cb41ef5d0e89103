// Replacement for the library brigadier written from this mod's calls: builds a literal-word node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/** Builder of a {@link LiteralCommandNode}. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public LiteralCommandNode<S> build() {
        // Unlike Brigadier, whose literal builder also hands the node a redirect target, redirect
        // modifier and fork flag, this stub builds the node from the literal, command and
        // requirement alone.
        LiteralCommandNode<S> result = new LiteralCommandNode<>(literal, getCommand(), getRequirement());
        for (CommandNode<S> argument : getArguments()) result.addChild(argument);
        return result;
    }
}
