// Stand-in for Mojang's brigadier (stubs/): the command tree; parses a line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Brigadier's register returns the node it just built; this stub returns the node found in the
     * tree, which differs after a merge.
     */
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
            // A redirect here keeps parsing into the same context builder, and execute runs one
            // command. Brigadier starts a child context at a redirect, applies the redirect
            // modifier to the source and may fork, none of which this stub does.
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
}
