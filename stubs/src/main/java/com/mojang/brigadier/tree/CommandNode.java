// Stand-in for Mojang's brigadier (stubs/): a node of the command tree (children, requirement, command, redirect).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    // Reads this node's token at the reader's cursor into the context, or throws.
    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    // Adds a child; a child of the same name is merged (its command and children join the existing one).
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> grandchild : node.getChildren()) {
                existing.addChild(grandchild);
            }
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode<S> literal) {
            literals.put(node.getName(), literal);
        } else if (node instanceof ArgumentCommandNode<S, ?> argument) {
            arguments.put(node.getName(), argument);
        }
    }

    // The children worth trying at the cursor: the literal spelled there if there is one, else the arguments.
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int start = input.getCursor();
            int end = start;
            String text = input.getString();
            while (end < text.length() && text.charAt(end) != ' ') {
                end++;
            }
            LiteralCommandNode<S> literal = literals.get(text.substring(start, end));
            if (literal != null) {
                return List.of(literal);
            }
        }
        return arguments.values();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<" + getName() + ">";
    }
}
