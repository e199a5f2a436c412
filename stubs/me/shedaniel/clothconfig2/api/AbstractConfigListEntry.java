// Stand-in for Cloth Config's AbstractConfigListEntry (not its authors' code): a labelled value
// with its default, optional bounds, tooltip and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * In this stub the class is a plain value holder you can build directly, unlike Cloth Config,
 * where it is an abstract screen widget whose subclasses supply the value.
 */
public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T defaultValue;
    private final T min;
    private final T max;
    private final Component[] tooltip;
    private final Consumer<T> saveConsumer;
    private T value;

    public AbstractConfigListEntry(Component fieldName, T value, T defaultValue, T min, T max, Component[] tooltip, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() { return fieldName; }

    public Component[] getTooltip() { return tooltip; }

    public T getValue() { return value; }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) { this.value = (T) value; }

    public void resetToDefault() { value = defaultValue; }

    /** An error when the value lies outside the entry's bounds. */
    @SuppressWarnings("unchecked")
    public Optional<Component> getError() {
        Comparable<T> v = (Comparable<T>) value;
        if (min != null && v.compareTo(min) < 0) return Optional.of(Component.literal("Value too small: " + value + " < " + min));
        if (max != null && v.compareTo(max) > 0) return Optional.of(Component.literal("Value too large: " + value + " > " + max));
        return Optional.empty();
    }

    public void save() { saveConsumer.accept(value); }
}
