package com.renrito.exfilcraft.item;

import java.util.ArrayList;
import java.util.List;

/**
 * One ammo type: a form, a material, a flight and whether it is tipped.
 *
 * <p>3 forms x 3 materials x 2 flights x 2 = 36 variants. Those that already existed as items
 * keep their ids (see {@link #existingId()}); the rest are registered fresh.
 */
public record AmmoVariant(Form form, Material material, Flight flight, boolean tipped) {

    /**
     * prefix feeds id(), namePrefix feeds displayName(), and baseDamage is the only damage source
     * for a variant.
     */
    public enum Form {
        ARROW("", "", 2.0),
        REINFORCED("reinforced_", "Reinforced ", 2.2),
        BOLT("", "", 2.5);

        final String prefix;
        final String namePrefix;
        final double baseDamage;

        Form(String prefix, String namePrefix, double baseDamage) {
            this.prefix = prefix;
            this.namePrefix = namePrefix;
            this.baseDamage = baseDamage;
        }

        String noun() {
            return this == BOLT ? "bolt" : "arrow";
        }

        String nounName() {
            return this == BOLT ? "Bolt" : "Arrow";
        }
    }

    public enum Material {
        PLAIN("", ""),
        PRISMARINE("prismarine_", "Prismarine "),
        ECHO("echo_", "Echo ");

        final String infix;
        final String nameInfix;

        Material(String infix, String nameInfix) {
            this.infix = infix;
            this.nameInfix = nameInfix;
        }
    }

    /** How the round flies: with gravity (feather) or without (phantom). */
    public enum Flight {
        FEATHER("", ""),
        PHANTOM("phantom_", "Phantom ");

        final String infix;
        final String nameInfix;

        Flight(String infix, String nameInfix) {
            this.infix = infix;
            this.nameInfix = nameInfix;
        }
    }

    public String id() {
        // Order is form prefix, tipped, flight, material, noun. For example, reinforced, echo,
        // phantom, tipped gives "reinforced_tipped_phantom_echo_arrow".
        return form.prefix + (tipped ? "tipped_" : "") + flight.infix + material.infix + form.noun();
    }

    public String displayName() {
        // Uses the same order as id(), e.g. "Reinforced Tipped Phantom Echo Arrow".
        return form.namePrefix
                + (tipped ? "Tipped " : "")
                + flight.nameInfix
                + material.nameInfix
                + form.nounName();
    }

    // Read by the tooltip too, so the number lives in one place.
    public double baseDamage() {
        return form.baseDamage;
    }

    public boolean echo() {
        return material == Material.ECHO;
    }

    public boolean phantom() {
        return flight == Flight.PHANTOM;
    }

    /** Every combination, ordered by form, material, flight, then tipped. */
    public static List<AmmoVariant> all() {
        // 36 is 3 forms x 3 materials x 2 flights x 2 tipped states.
        List<AmmoVariant> out = new ArrayList<>(36);
        for (Form form : Form.values()) {
            for (Material material : Material.values()) {
                for (Flight flight : Flight.values()) {
                    for (boolean tipped : new boolean[] { false, true }) {
                        out.add(new AmmoVariant(form, material, flight, tipped));
                    }
                }
            }
        }
        return out;
    }

    /**
     * The id of an already existing item this variant maps to, or null if it is registered fresh.
     */
    public String existingId() {
        // Every plain feathered variant has an existing id, and so does the untipped feathered
        // echo arrow. That makes 7 existing ids, leaving 29 to register fresh.
        if (material != Material.PLAIN || flight != Flight.FEATHER) {
            // the only non-plain variant with an existing item is the untipped feathered echo arrow
            boolean plainEchoArrow = form == Form.ARROW && material == Material.ECHO && flight == Flight.FEATHER && !tipped;
            return plainEchoArrow ? "exfilcraft:echo_arrow" : null;
        }
        return switch (form) {
            case ARROW -> tipped ? "minecraft:tipped_arrow" : "minecraft:arrow";
            case REINFORCED -> tipped ? "exfilcraft:reinforced_tipped_arrow" : "exfilcraft:reinforced_arrows";
            case BOLT -> tipped ? "exfilcraft:tipped_bolt" : "exfilcraft:bolt";
        };
    }

    /** The namespace-qualified id, whichever namespace it lives in. */
    public String fullId() {
        String existing = existingId();
        // Freshly registered variants always go in the exfilcraft namespace.
        return existing != null ? existing : "exfilcraft:" + id();
    }
}
