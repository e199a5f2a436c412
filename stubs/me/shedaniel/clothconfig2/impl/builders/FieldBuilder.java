// Stand-in for Cloth Config's field builders (not its authors' code): one builder for every kind
// of field the mod uses.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class FieldBuilder<T> {
    private final Component name;
    private final T value;
    private T defaultValue;
    private T min;
    private T max;
    private Component[] tooltip = new Component[0];
    private Consumer<T> saveConsumer = v -> { };

    public FieldBuilder(Component name, T value) {
        this.name = name;
        this.value = value;
        // Without setDefaultValue the default here is the start value, whereas Cloth Config leaves
        // the default unset.
        this.defaultValue = value;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        this.max = max;
        return this;
    }

    public FieldBuilder<T> setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(name, value, defaultValue, min, max, tooltip, saveConsumer);
    }
}
