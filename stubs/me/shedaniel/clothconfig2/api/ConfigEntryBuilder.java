// Stand-in for Cloth Config's ConfigEntryBuilder (not its authors' code).
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    /**
     * All start methods here share one FieldBuilder, whereas Cloth Config has a separate builder
     * type for each kind of field.
     */
    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) { return new FieldBuilder<>(name, value); }

    /** A packed 0xRRGGBB colour. */
    public FieldBuilder<Integer> startColorField(Component name, int value) { return new FieldBuilder<>(name, value); }

    public FieldBuilder<Float> startFloatField(Component name, float value) { return new FieldBuilder<>(name, value); }

    public FieldBuilder<Integer> startIntField(Component name, int value) { return new FieldBuilder<>(name, value); }
}
