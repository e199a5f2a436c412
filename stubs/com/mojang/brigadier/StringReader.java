// Stand-in for Brigadier's StringReader (not Mojang's code): reads one argument word.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;

    public StringReader(String string) { this.string = string; }

    public float readFloat() throws CommandSyntaxException {
        try {
            return Float.parseFloat(string);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected float, found '" + string + "'");
        }
    }
}
