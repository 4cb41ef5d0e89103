// Replacement for the library DataFixerUpper written from this mod's calls: stability marker carried by results.
package com.mojang.serialization;

/** Stable, experimental or deprecated; only kept and combined, never acted upon. */
public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");

    private final String name;

    private Lifecycle(String name) {
        this.name = name;
    }

    public static Lifecycle stable() {
        return STABLE;
    }

    public static Lifecycle experimental() {
        return EXPERIMENTAL;
    }

    public static Lifecycle deprecated(int since) {
        return new Deprecated(since);
    }

    public Lifecycle add(Lifecycle other) {
        if (this == EXPERIMENTAL || other == EXPERIMENTAL) return EXPERIMENTAL;
        if (this instanceof Deprecated d) {
            return other instanceof Deprecated o && o.since < d.since ? other : this;
        }
        return other instanceof Deprecated ? other : STABLE;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Deprecated extends Lifecycle {
        private final int since;

        public Deprecated(int since) {
            super("Deprecated[" + since + "]");
            this.since = since;
        }

        public int since() {
            return since;
        }
    }
}
