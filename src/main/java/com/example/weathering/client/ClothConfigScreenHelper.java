/*
 * Builds the in-game settings screen for the weathering options, returned as a Mod Menu screen
 * factory that Mod Menu calls with the screen to return to. Each call of the factory reads the
 * `WeatheringConfig` object once and lays its fields out as toggles, number fields and one color
 * picker, across six categories. Every entry starts from the field's current value and offers a
 * reset default. Its save consumer writes the edited value back into that same object. When the
 * user saves, `config::save` runs once after the fields are written.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.network.chat.Component;

/**
 * Holds only static state, so callers use `createScreenFactory` directly and never create an
 * instance.
 */
public class ClothConfigScreenHelper {
    /**
     * Returns a lambda rather than a screen, so nothing is built or read here. Each time the
     * lambda runs, it makes a fresh builder and reads the config again, so a reopened screen shows
     * the values as they are at that moment, not when the factory was created.
     */
    public static ConfigScreenFactory<?> createScreenFactory() {
        return parent -> {
            // The parent screen is stored so that closing or saving this screen returns to
            // whatever screen opened it. The title is a translation key, resolved through the
            // active language file.
            ConfigBuilder builder = ConfigBuilder.create()
                    .setParentScreen(parent)
                    .setTitle(Component.translatable("text.skin_weathering.title"));

            // A single entry builder serves every entry on this screen; it is tied to this builder
            // and must not be reused across screen instances.
            ConfigEntryBuilder entryBuilder = builder.entryBuilder();
            // Read once per screen open. Every save consumer below closes over this same
            // reference, and the saving runnable is bound to it too, so the edits and the final
            // save act on one object.
            WeatheringConfig config = WeatheringConfig.get();

            // GENERAL
            ConfigCategory catGeneral = builder.getOrCreateCategory(Component.translatable("text.skin_weathering.category.general"));

            // Shows the field's current value, while `setDefaultValue` only sets what the reset
            // button restores. The save consumer runs only when the user saves, not on each click,
            // so cancelling leaves the field untouched.
            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.showFirstPersonParticles"), config.showFirstPersonParticles)
                    .setDefaultValue(true)
                    .setTooltip(Component.translatable("text.skin_weathering.option.showFirstPersonParticles.tooltip"))
                    .setSaveConsumer(newValue -> config.showFirstPersonParticles = newValue)
                    .build());
                    
            // Built like the toggle above but with no tooltip, as are the next four toggles; add
            // `setTooltip` before `build` to give one.
            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.showDirt"), config.showDirt)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.showDirt = newValue)
                    .build());

            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.showBlood"), config.showBlood)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.showBlood = newValue)
                    .build());

            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.showWetness"), config.showWetness)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.showWetness = newValue)
                    .build());

            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.showCharred"), config.showCharred)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.showCharred = newValue)
                    .build());      

            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.showFrost"), config.showFrost)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.showFrost = newValue)
                    .build());

            // Defaults to true like every toggle in this category. Its save consumer writes only
            // `enableShaking` and touches no other field.
            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.enableShaking"), config.enableShaking)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.enableShaking = newValue)
                    .build());

            // The tooltip key follows the pattern option key plus ".tooltip"; the language file
            // must define it, or the raw key is shown on hover.
            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.useAdaptiveDirt"), config.useAdaptiveDirt)
                    .setDefaultValue(true)
                    .setTooltip(Component.translatable("text.skin_weathering.option.useAdaptiveDirt.tooltip"))
                    .setSaveConsumer(newValue -> config.useAdaptiveDirt = newValue)
                    .build());

            // Sits beside the blood color field below; this screen neither disables nor hides that
            // field whichever way this toggle is set.
            catGeneral.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.useAdaptiveBlood"), config.useAdaptiveBlood)
                    .setDefaultValue(true)
                    .setTooltip(Component.translatable("text.skin_weathering.option.useAdaptiveBlood.tooltip"))
                    .setSaveConsumer(newValue -> config.useAdaptiveBlood = newValue)
                    .build());

            // A color field edits a packed int color, not a float. The default is written in hex
            // so its red, green and blue bytes read in order, and the save consumer stores the int
            // unchanged.
            catGeneral.addEntry(entryBuilder.startColorField(Component.translatable("text.skin_weathering.option.customBloodColor"), config.customBloodColor)
                    .setDefaultValue(0xA60707)
                    .setSaveConsumer(newValue -> config.customBloodColor = newValue)
                    .build());

            // DIRT
            ConfigCategory catDirt = builder.getOrCreateCategory(Component.translatable("text.skin_weathering.category.dirt"));

            // Opens the Dirt category; `getOrCreateCategory` returns the existing category if the
            // same title is asked for again, so repeating a key would merge entries instead of
            // adding a second tab.
            catDirt.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.sequentialDirt"), config.sequentialDirt)
                    .setDefaultValue(true)
                    .setTooltip(Component.translatable("text.skin_weathering.option.sequentialDirt.tooltip"))
                    .setSaveConsumer(newValue -> config.sequentialDirt = newValue)
                    .build());

            catDirt.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.enableLayering"), config.enableLayering)
                    .setDefaultValue(true)
                    .setTooltip(Component.translatable("text.skin_weathering.option.enableLayering.tooltip"))
                    .setSaveConsumer(newValue -> config.enableLayering = newValue)
                    .build());

            // `setMin` and `setMax` make Cloth Config flag values outside 0 to 1000 as errors and
            // block saving. For example, typing 1500 marks the field invalid, and the save
            // consumer never sees it.
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtAccumulationRate"), config.dirtAccumulationRate)
                    .setDefaultValue(2.0f).setMin(0.0f).setMax(1000.0f)
                    .setSaveConsumer(newValue -> config.dirtAccumulationRate = newValue)
                    .build());

            // None of these five surface rates has a min or max, so any float the field parses,
            // zero or negative included, reaches the config on save.
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtBaseRate"), config.dirtBaseRate)
                    .setDefaultValue(83.33f).setSaveConsumer(newValue -> config.dirtBaseRate = newValue).build());
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtMudClayRate"), config.dirtMudClayRate)
                    .setDefaultValue(166.66f).setSaveConsumer(newValue -> config.dirtMudClayRate = newValue).build());
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtSandRate"), config.dirtSandRate)
                    .setDefaultValue(119.05f).setSaveConsumer(newValue -> config.dirtSandRate = newValue).build());
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtStoneDustRate"), config.dirtStoneDustRate)
                    .setDefaultValue(64.10f).setSaveConsumer(newValue -> config.dirtStoneDustRate = newValue).build());
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtSnowIceRate"), config.dirtSnowIceRate)
                    .setDefaultValue(83.33f).setSaveConsumer(newValue -> config.dirtSnowIceRate = newValue).build());
            
            // Bounded at 1.0 from below, so this multiplier can raise the dirt rate but the screen
            // will not let it lower it; a value of 0.5 is rejected.
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtSprintingMultiplier"), config.dirtSprintingMultiplier)
                    .setDefaultValue(1.5f).setMin(1.0f).setMax(100.0f).setSaveConsumer(newValue -> config.dirtSprintingMultiplier = newValue).build());
            
            // Its default is far larger than the other dirt rates, and it has no bounds, so any
            // parsed float is saved.
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.carpetCleaningRate"), config.carpetCleaningRate)
                    .setDefaultValue(10000.0f).setSaveConsumer(newValue -> config.carpetCleaningRate = newValue).build());
            
            // Limited to 0 to 1; with the default 0.10, a value of 1.2 is rejected before saving.
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.dirtDripChance"), config.dirtDripChance)
                    .setDefaultValue(0.10f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.dirtDripChance = newValue).build());

            // Swamp Zombie Settings
            catDirt.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.swampZombiesSpawnDirty"), config.swampZombiesSpawnDirty)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.swampZombiesSpawnDirty = newValue)
                    .build());
            
            // Kept within 0 to 1; the toggle just above does not disable this field, so both are
            // saved separately.
            catDirt.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.swampZombiesSpawnDirtLevel"), config.swampZombiesSpawnDirtLevel)
                    .setDefaultValue(1.0f).setMin(0.0f).setMax(1.0f)
                    .setSaveConsumer(newValue -> config.swampZombiesSpawnDirtLevel = newValue)
                    .build());

            // BLOOD
            ConfigCategory catBlood = builder.getOrCreateCategory(Component.translatable("text.skin_weathering.category.blood"));

            // Bounded from 0 to 100 with default 1.5, so entering 0 is accepted and saved as is.
            catBlood.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.bloodDamageMultiplier"), config.bloodDamageMultiplier)
                    .setDefaultValue(1.5f).setMin(0.0f).setMax(100.0f).setSaveConsumer(newValue -> config.bloodDamageMultiplier = newValue).build());
                    
            // Capped at 1.0, so this multiplier can only keep or shrink the amount it scales,
            // never grow it.
            catBlood.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.zombieBloodAccumulationMultiplier"), config.zombieBloodAccumulationMultiplier)
                    .setDefaultValue(0.33f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.zombieBloodAccumulationMultiplier = newValue).build());

            // Shares the entry style of the other toggles; its default of true is what the reset
            // button restores.
            catBlood.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.skeletonImmunity"), config.skeletonImmunity)
                    .setDefaultValue(true).setSaveConsumer(newValue -> config.skeletonImmunity = newValue).build());
                    
            // Limited to 0 to 1 with default 0.3, the same range as the two drip chances that
            // follow.
            catBlood.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.lowHpBleedingThreshold"), config.lowHpBleedingThreshold)
                    .setDefaultValue(0.3f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.lowHpBleedingThreshold = newValue).build());
                    
            // The normal drip chance defaults to 0.08, twice the low-health default of 0.04 below;
            // the screen does not enforce any order between the two.
            catBlood.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.bloodDripChanceNormal"), config.bloodDripChanceNormal)
                    .setDefaultValue(0.08f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.bloodDripChanceNormal = newValue).build());
                    
            // Bounded from 0 to 1 on its own; it may be set higher or lower than the normal chance
            // above.
            catBlood.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.bloodDripChanceLowHp"), config.bloodDripChanceLowHp)
                    .setDefaultValue(0.04f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.bloodDripChanceLowHp = newValue).build());

            // WETNESS & SOOT
            ConfigCategory catWetSoot = builder.getOrCreateCategory(Component.translatable("text.skin_weathering.category.wetness_soot"));

            // Opens the combined wetness and soot category. This dry rate has no bounds, so any
            // float the field parses is saved.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.wetnessDryRate"), config.wetnessDryRate)
                    .setDefaultValue(1666.67f).setSaveConsumer(newValue -> config.wetnessDryRate = newValue).build());
            // The only bounded entry in the wetness group: values outside 0 to 1 are blocked.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.wetnessDripChance"), config.wetnessDripChance)
                    .setDefaultValue(0.12f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.wetnessDripChance = newValue).build());

            // The soot defaults span from 0.002 up to 160.0 and none is bounded, so each field
            // saves exactly the float typed.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.sootAccumulationRate"), config.sootAccumulationRate)
                    .setDefaultValue(0.003f).setSaveConsumer(newValue -> config.sootAccumulationRate = newValue).build());
            // The water wash default of 0.02 is ten times the rain wash default of 0.002 below;
            // the screen does not tie the two together.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.sootWaterWashRate"), config.sootWaterWashRate)
                    .setDefaultValue(0.02f).setSaveConsumer(newValue -> config.sootWaterWashRate = newValue).build());
            // Unbounded like the other soot rates; zero and negative values pass the screen.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.sootRainWashRate"), config.sootRainWashRate)
                    .setDefaultValue(0.002f).setSaveConsumer(newValue -> config.sootRainWashRate = newValue).build());
            // Its default of 160.0 is much larger than the other soot rates, and it has no bounds
            // either.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.sootNaturalDispersalRate"), config.sootNaturalDispersalRate)
                    .setDefaultValue(160.0f).setSaveConsumer(newValue -> config.sootNaturalDispersalRate = newValue).build());

            // Int fields accept only whole numbers, and with no min set, zero or negative tick
            // counts pass the screen.
            catWetSoot.addEntry(entryBuilder.startIntField(Component.translatable("text.skin_weathering.option.breathCycleTicks"), config.breathCycleTicks)
                    .setDefaultValue(120).setSaveConsumer(newValue -> config.breathCycleTicks = newValue).build());
            // Nothing here checks that the duration of 25 stays below the cycle of 120; setting it
            // larger is accepted.
            catWetSoot.addEntry(entryBuilder.startIntField(Component.translatable("text.skin_weathering.option.breathDurationTicks"), config.breathDurationTicks)
                    .setDefaultValue(25).setSaveConsumer(newValue -> config.breathDurationTicks = newValue).build());
            // Opacity is clamped to the 0 to 1 range by `setMin` and `setMax`, so values like 1.5
            // cannot be saved.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.breathOpacity"), config.breathOpacity)
                    .setDefaultValue(0.65f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.breathOpacity = newValue).build());
            // Defaults to true; its save consumer writes only `breathOnlyInCold`.
            catWetSoot.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.breathOnlyInCold"), config.breathOnlyInCold)
                    .setDefaultValue(true).setSaveConsumer(newValue -> config.breathOnlyInCold = newValue).build());

            // These four wash rates have no bounds. The water defaults of 5000 sit above the rain
            // defaults of 1667 and 1000, but nothing keeps that order.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.waterDirtWashRate"), config.waterDirtWashRate)
                    .setDefaultValue(5000.0f).setSaveConsumer(newValue -> config.waterDirtWashRate = newValue).build());
            // Same default as the water dirt rate, kept as its own field so the two can be tuned
            // separately.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.waterBloodWashRate"), config.waterBloodWashRate)
                    .setDefaultValue(5000.0f).setSaveConsumer(newValue -> config.waterBloodWashRate = newValue).build());
            // Written as 1667.0 rather than with a fraction, unlike the 1666.67 wetness default
            // above.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.rainDirtWashRate"), config.rainDirtWashRate)
                    .setDefaultValue(1667.0f).setSaveConsumer(newValue -> config.rainDirtWashRate = newValue).build());
            // The lowest of the four wash defaults, and unbounded like the others.
            catWetSoot.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.rainBloodWashRate"), config.rainBloodWashRate)
                    .setDefaultValue(1000.0f).setSaveConsumer(newValue -> config.rainBloodWashRate = newValue).build());

            // FROST
            ConfigCategory catFrost = builder.getOrCreateCategory(Component.translatable("text.skin_weathering.category.frost"));

            // Opens the Frost category. Only the drip chance at its end is bounded; the five rates
            // save any parsed float.
            catFrost.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.frostFreezeSnowRate"), config.frostFreezeSnowRate)
                    .setDefaultValue(12000.0f).setSaveConsumer(newValue -> config.frostFreezeSnowRate = newValue).build());
            // The storm rate default of 200.0 is the smallest of the frost rates.
            catFrost.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.frostStormRate"), config.frostStormRate)
                    .setDefaultValue(200.0f).setSaveConsumer(newValue -> config.frostStormRate = newValue).build());
            // The three melting rates default to 50000, 5000 and 1000; nothing on the screen keeps
            // that order.
            catFrost.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.frostMeltingWaterRate"), config.frostMeltingWaterRate)
                    .setDefaultValue(50000.0f).setSaveConsumer(newValue -> config.frostMeltingWaterRate = newValue).build());
            // Unbounded, like the other melting rates.
            catFrost.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.frostMeltingWarmRate"), config.frostMeltingWarmRate)
                    .setDefaultValue(5000.0f).setSaveConsumer(newValue -> config.frostMeltingWarmRate = newValue).build());
            // Unbounded; the reset button restores the default of 1000.0.
            catFrost.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.frostMeltingNormalRate"), config.frostMeltingNormalRate)
                    .setDefaultValue(1000.0f).setSaveConsumer(newValue -> config.frostMeltingNormalRate = newValue).build());
            // Limited to 0 to 1, matching the drip chances in the other categories.
            catFrost.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.frostDripChance"), config.frostDripChance)
                    .setDefaultValue(0.08f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.frostDripChance = newValue).build());

// INTEGRATIONS
            ConfigCategory catMods = builder.getOrCreateCategory(Component.translatable("text.skin_weathering.category.integrations"));
            
            // The only toggle on the screen whose default is false, so its reset button turns it
            // off while the others' turn them on.
            catMods.addEntry(entryBuilder.startBooleanToggle(Component.translatable("text.skin_weathering.option.consumeSoap"), config.consumeSoap)
                    .setDefaultValue(false)
                    .setSaveConsumer(newValue -> config.consumeSoap = newValue)
                    .build());
                    
            // These four rates all share the 0 to 1 bound, so values above 1.0 cannot be saved.
            catMods.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.createDirtWashRate"), config.createDirtWashRate)
                    .setDefaultValue(0.04f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.createDirtWashRate = newValue).build());
            // Defaults to 0.035, set just below the dirt wash default of 0.04.
            catMods.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.createBloodWashRate"), config.createBloodWashRate)
                    .setDefaultValue(0.035f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.createBloodWashRate = newValue).build());
            // Defaults to 0.05 with the same 0 to 1 limit.
            catMods.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.createCharredWashRate"), config.createCharredWashRate)
                    .setDefaultValue(0.05f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.createCharredWashRate = newValue).build());
            // Named a fill rate rather than a wash rate, but it uses the same 0 to 1 bound as the
            // three above.
            catMods.addEntry(entryBuilder.startFloatField(Component.translatable("text.skin_weathering.option.createWetnessFillRate"), config.createWetnessFillRate)
                    .setDefaultValue(0.06f).setMin(0.0f).setMax(1.0f).setSaveConsumer(newValue -> config.createWetnessFillRate = newValue).build());

            // Cloth Config runs this after applying every entry's save consumer, so `config.save`
            // sees the updated fields. Without it, nothing on this screen passes the edited values
            // to `save`.
            builder.setSavingRunnable(config::save);
            
            // Called on every run of the factory, so each opening returns a new Screen object
            // whose entries are bound to the config read at that time.
            return builder.build();
        };
    }
}
