// Stand-in for Mojang's brigadier (stubs/): the command tree; parses a line against it, runs it, suggests.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // a same-named node merges into the one already there; hand back the node that is in the tree
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            String message = parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT;
            throw new CommandSyntaxException(message, reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, reader);
        }
        return command.run(parse.getContext().build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source));
    }

    // Tries each usable child at the cursor; of the branches that read their token, keeps the one that read
    // the whole line, else one without errors. With none, the errors met are returned at the cursor.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            CommandNode<S> redirect = child.getRedirect();
            if (reader.canRead(redirect == null ? 2 : 1)) {
                reader.skip();
                potentials.add(parseNodes(redirect != null ? redirect : child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                boolean aRest = a.getReader().canRead();
                boolean bRest = b.getReader().canRead();
                if (aRest != bRest) {
                    return aRest ? 1 : -1;
                }
                boolean aClean = a.getExceptions().isEmpty();
                boolean bClean = b.getExceptions().isEmpty();
                if (aClean != bClean) {
                    return aClean ? -1 : 1;
                }
                return 0;
            });
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, original, errors);
    }

    // Completions for the last space-separated word of the input (literal names and argument suggestions).
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        if (start > 0) {
            ParseResults<S> parse = parse(input.substring(0, start - 1), source);
            List<CommandNode<S>> nodes = parse.getContext().getNodes();
            if (parse.getReader().canRead() || nodes.isEmpty()) {
                return Suggestions.empty();
            }
            context = parse.getContext();
            parent = nodes.get(nodes.size() - 1);
            if (parent.getRedirect() != null) {
                parent = parent.getRedirect();
            }
        }
        CommandContext<S> ctx = context.build(input);
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(literals.getRemainingLowerCase())) {
                    literals.suggest(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                try {
                    all.add(argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(ctx, builder).join()
                            : argument.getType().listSuggestions(ctx, builder).join());
                } catch (CommandSyntaxException ignored) {
                    // no suggestions from this argument
                }
            }
        }
        all.add(literals.build());
        return CompletableFuture.completedFuture(Suggestions.merge(start, all));
    }
}
