// Stand-in for Minecraft's Component (not Mojang's code): literal text, or a translation key.
package net.minecraft.network.chat;

public final class Component {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) { return new Component(text, false); }

    public static Component translatable(String key) { return new Component(key, true); }

    /** The literal text, or the key of a translatable one. */
    public String getString() { return text; }

    public boolean isTranslatable() { return translatable; }

    @Override public String toString() { return text; }
}
