// Stand-in for Minecraft 1.20.1 (not the game): a player argument, given by name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() { }

    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        // Only plain names of up to 16 characters and @s or @p are accepted. The game also takes
        // UUIDs, @a, @e and @r, and selector arguments in brackets.
        boolean ok = !word.isEmpty() && word.length() <= 16 && (word.equals("@s") || word.equals("@p") || word.matches("[A-Za-z0-9_]+"));
        if (!ok) {
            reader.setCursor(start);
            throw new CommandSyntaxException(word.isEmpty() ? "Expected a player" : "Invalid name or UUID", reader.getString(), start);
        }
        return new EntitySelector(word);
    }
}
