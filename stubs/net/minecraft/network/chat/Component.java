// Stand-in for Minecraft's Component (not Mojang's code): literal text, or a translation key.
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }

    public static Component translatable(String key) { return new Component(key); }

    /** The literal text, or the key of a translatable one. */
    public String getString() { return text; }

    @Override public String toString() { return text; }
}
