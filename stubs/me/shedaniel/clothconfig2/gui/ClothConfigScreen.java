// Stand-in for Cloth Config's settings screen (not its authors' code): an entry is found by its
// label key, set or reset; save refuses while any entry is out of bounds, else runs every save
// consumer and then the saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private final List<Component> errors = new ArrayList<>();

    public ClothConfigScreen(Component title, Screen parent, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public Screen getParent() { return parent; }

    public List<ConfigCategory> getCategories() { return categories; }

    public AbstractConfigListEntry<?> entry(String labelKey) {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getFieldName().getString().equals(labelKey)) return entry;
            }
        }
        throw new NoSuchElementException("No entry labelled " + labelKey);
    }

    public void set(String labelKey, Object value) { entry(labelKey).setValue(value); }

    public void reset(String labelKey) { entry(labelKey).resetToDefault(); }

    /** The errors that refused the last save. */
    public List<Component> getErrors() { return errors; }

    public boolean save() {
        errors.clear();
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) entry.getError().ifPresent(errors::add);
        }
        if (!errors.isEmpty()) return false;
        for (ConfigCategory category : categories) category.getEntries().forEach(AbstractConfigListEntry::save);
        savingRunnable.run();
        return true;
    }
}
