// Replacement for the library brigadier written from this mod's calls: registers, parses and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree. {@link #register} adds a literal (merging with an existing one of the same name);
 * {@link #execute(String, Object)} parses a line (no leading slash) against the nodes the source may
 * use and runs the command of the last node reached. A bad or incomplete line throws a
 * {@link CommandSyntaxException}. Redirects and forks are not supported.
 */
public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            } else if (parse.getContext().getRange().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
            } else {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
            }
        }
        String command = parse.getReader().getString();
        CommandContext<S> context = parse.getContext().build(command);
        if (context.getCommand() == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(root, source, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader,
                                       CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            } catch (RuntimeException ex) {
                // An argument type that fails with anything else still counts as a bad argument.
                errors.put(child, CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException()
                        .createWithContext(reader, String.valueOf(ex.getMessage())));
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            if (potentials.size() > 1) {
                potentials.sort(Comparator
                        .comparing((ParseResults<S> p) -> p.getReader().canRead())
                        .thenComparing(p -> !p.getExceptions().isEmpty()));
            }
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Completions for the word at {@code cursor}, from the children of the last node parsed before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        CommandNode<S> parent = root;
        int start = Math.min(context.getRange().getStart(), cursor);
        for (ParsedCommandNode<S> node : context.getNodes()) {
            if (node.getRange().getEnd() < cursor) {
                parent = node.getNode();
                start = Math.min(node.getRange().getEnd() + 1, cursor);
            }
        }
        String fullInput = parse.getReader().getString();
        String truncated = fullInput.substring(0, cursor);
        String truncatedLower = truncated.toLowerCase(Locale.ROOT);
        CommandContext<S> built = context.build(truncated);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                futures.add(child.listSuggestions(built, new SuggestionsBuilder(truncated, truncatedLower, start)));
            } catch (CommandSyntaxException ignored) {
                futures.add(Suggestions.empty());
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(v -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> f : futures) all.add(f.join());
            return Suggestions.merge(fullInput, all);
        });
    }

    /** One usage line per executable path below {@code node}, e.g. {@code "friend add <player>"}. */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> result = new ArrayList<>();
        collectUsage(node, source, result, "", restricted);
        return result.toArray(new String[0]);
    }

    private void collectUsage(CommandNode<S> node, S source, List<String> result, String prefix, boolean restricted) {
        if (restricted && !node.canUse(source)) return;
        // When the starting node itself has a command, brigadier adds an empty usage line for it,
        // but this stub skips it.
        if (node.getCommand() != null && !prefix.isEmpty()) result.add(prefix);
        for (CommandNode<S> child : node.getChildren()) {
            String text = prefix.isEmpty() ? child.getUsageText() : prefix + ARGUMENT_SEPARATOR + child.getUsageText();
            collectUsage(child, source, result, text, restricted);
        }
    }

    public Collection<String> getPath(CommandNode<S> target) {
        List<String> path = new ArrayList<>();
        findPath(root, target, path);
        return path;
    }

    private boolean findPath(CommandNode<S> node, CommandNode<S> target, List<String> path) {
        for (CommandNode<S> child : node.getChildren()) {
            path.add(child.getName());
            if (child == target || findPath(child, target, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }

    public CommandNode<S> findNode(Collection<String> path) {
        CommandNode<S> node = root;
        for (String name : path) {
            node = node.getChild(name);
            if (node == null) return null;
        }
        return node;
    }
}
