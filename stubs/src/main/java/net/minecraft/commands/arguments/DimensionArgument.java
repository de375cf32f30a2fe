// Stand-in for Minecraft 1.20.1 (stubs/): a dimension id argument, resolved to one of the server's levels.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Gives no tab-completion, unlike Minecraft, which suggests the loaded dimension ids.
 */
public class DimensionArgument implements ArgumentType<ResourceLocation> {
    // dimension
    public static DimensionArgument m_88805_() {
        return new DimensionArgument();
    }

    // getDimension: the server level whose dimension id is the argument
    public static ServerLevel m_88808_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ResourceLocation id = context.getArgument(name, ResourceLocation.class);
        for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
            if (level.m_46472_().m_135782_().toString().equals(id.toString())) {
                return level;
            }
        }
        throw new CommandSyntaxException("Unknown dimension '" + id + "'");
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        return ResourceLocationArgument.read(reader);
    }
}
