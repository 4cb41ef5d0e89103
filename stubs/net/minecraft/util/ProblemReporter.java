// Stand-in for Minecraft's interface ProblemReporter: collects problems met while reading/writing data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override
        public ProblemReporter forChild(PathElement element) {
            return this;
        }

        @Override
        public void report(Problem problem) {
        }
    };

    ProblemReporter forChild(PathElement element);

    void report(Problem problem);

    interface Problem {
        String description();
    }

    interface PathElement {
        String get();
    }

    record RootFieldPathElement(String name) implements PathElement {
        @Override
        public String get() {
            return name;
        }
    }

    record ElementReferencePathElement(Object id) implements PathElement {
        @Override
        public String get() {
            return "->{" + id + "}";
        }
    }

    class Collector implements ProblemReporter {
        protected final List<String> problems = new ArrayList<>();
        protected final PathElement root;

        public Collector() {
            this(() -> "");
        }

        public Collector(PathElement root) {
            this.root = root;
        }

        @Override
        public ProblemReporter forChild(PathElement element) {
            return this;
        }

        @Override
        public void report(Problem problem) {
            problems.add(root.get() + ": " + problem.description());
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }

        public String getReport() {
            return String.join("\n", problems);
        }
    }

    // Logs what it collected when closed.
    class ScopedCollector extends Collector implements AutoCloseable {
        private final Logger logger;

        public ScopedCollector(Logger logger) {
            this.logger = logger;
        }

        public ScopedCollector(PathElement root, Logger logger) {
            super(root);
            this.logger = logger;
        }

        @Override
        public void close() {
            if (!isEmpty()) logger.warn("Problems found:\n{}", getReport());
        }
    }
}
