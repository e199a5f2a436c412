/*
 * Keeps weathering state for each UUID in static concurrent maps. This covers four dirt layers,
 * each with its own mask, biome type and render position, plus single levels and masks for blood,
 * wetness, charring and frost. It also holds a shake intensity, open-ended effects keyed by
 * Identifier, and two per-UUID disable flags. Level setters clamp into 0..1, and shake into -1..1.
 * Mask getters create a random index in 1..9999 on first read, so a UUID keeps the same pattern
 * until the mask is set to zero or below, or clear() drops it.
 */
package com.example.weathering;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.Identifier;

public class WeatheringDataManager {

    /**
     * Four floats per UUID, one per dirt type 0..3; getDirt() sums them for the total.
     */
    public static final ConcurrentHashMap<UUID, float[]> DIRT_LAYERS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, int[]> DIRT_LAYER_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, int[]> LAYER_BIOME_TYPES = new ConcurrentHashMap<>();
    /**
     * Selects which of the four layers the single-layer shortcuts setDirt() and getDirtMaskIndex()
     * act on; an absent entry means layer 0.
     */
    public static final ConcurrentHashMap<UUID, Integer> ACTIVE_DIRT_TYPES = new ConcurrentHashMap<>();
    /**
     * A permutation of 0..3 per UUID; promoteLayerToTop() moves a type to position 3.
     */
    public static final ConcurrentHashMap<UUID, int[]> LAYER_RENDER_ORDER = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<UUID, Float> BLOOD_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Float> WET_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Float> CHAR_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Float> FROST_LEVELS = new ConcurrentHashMap<>();

    /**
     * Absent entries read as -1, the bottom of the clamp range in setShakeIntensity(), unlike the
     * other levels whose default is 0.
     */
    public static final ConcurrentHashMap<UUID, Float> SHAKE_INTENSITIES = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<UUID, Integer> BLOOD_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> WET_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> CHAR_MASKS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> FROST_MASKS = new ConcurrentHashMap<>();

    /**
     * Reading never creates an entry; an unknown UUID or a type outside 0..3 gives 0.
     */
    public static int getLayerBiomeType(UUID uuid, int type) {
        int[] types = LAYER_BIOME_TYPES.get(uuid);
        if (types == null) return 0;
        if (type >= 0 && type < 4) return types[type];
        return 0;
    }

    /**
     * The array is created even when type is out of range, in which case nothing is written into
     * it.
     */
    public static void setLayerBiomeType(UUID uuid, int type, int biomeType) {
        int[] types = LAYER_BIOME_TYPES.computeIfAbsent(uuid, k -> new int[4]);
        if (type >= 0 && type < 4) types[type] = biomeType;
    }

    /**
     * Unlike most getters, this stores the default order on first read. index must lie in 0..3,
     * since it goes straight into the array.
     */
    public static int getLayerOrder(UUID uuid, int index) {
        int[] order = LAYER_RENDER_ORDER.get(uuid);
        if (order == null) {
            order = new int[]{0, 1, 2, 3};
            LAYER_RENDER_ORDER.put(uuid, order);
        }
        return order[index];
    }

    /**
     * Anything but a four-element array is ignored. The given array itself is stored, so later
     * writes by the caller to that array change the stored order.
     */
    public static void setLayerOrder(UUID uuid, int[] order) {
        if (order != null && order.length == 4) {
            LAYER_RENDER_ORDER.put(uuid, order);
        }
    }

    /**
     * Moves layerType to the last slot and shifts the ones after it down by one, keeping their
     * relative order. For example {0,1,2,3} with layerType 1 becomes {0,2,3,1}.
     */
    public static void promoteLayerToTop(UUID uuid, int layerType) {
        int[] order = LAYER_RENDER_ORDER.get(uuid);
        if (order == null) {
            order = new int[]{0, 1, 2, 3};
        }

        int foundIdx = -1;
        for (int i = 0; i < 4; i++) {
            if (order[i] == layerType) {
                foundIdx = i;
                break;
            }
        }

        // Unknown layer: reset to the default order
        if (foundIdx == -1) {
            LAYER_RENDER_ORDER.put(uuid, new int[]{0, 1, 2, 3});
            return;
        }
        // Already last, so no new array is stored; for a UUID without an entry this also leaves
        // the map empty.
        if (foundIdx == 3) return;

        int[] newOrder = new int[4];
        int newIdx = 0;

        // Copies the three other entries in order into slots 0..2, leaving slot 3 for the promoted
        // type.
        for (int i = 0; i < 4; i++) {
            if (i != foundIdx) {
                newOrder[newIdx++] = order[i];
            }
        }

        newOrder[3] = layerType;
        LAYER_RENDER_ORDER.put(uuid, newOrder);
    }

    public static float getDirtLayer(UUID uuid, int type) {
        float[] layers = DIRT_LAYERS.get(uuid);
        if (layers == null) return 0.0f;
        if (type >= 0 && type < 4) return layers[type];
        return 0.0f;
    }

    /**
     * Values are clamped, so 1.4 is stored as 1.0 and -0.2 as 0.
     */
    public static void setDirtLayer(UUID uuid, int type, float val) {
        float[] layers = DIRT_LAYERS.computeIfAbsent(uuid, k -> new float[4]);
        if (type >= 0 && type < 4) {
            layers[type] = Math.max(0.0f, Math.min(1.0f, val));
        }
    }

    /**
     * The first read fills all four slots at once. A slot holding 0 or less, as setDirtLayerMask()
     * leaves it for a non-positive index, is rerolled here. A type outside 0..3 gives 0.
     */
    public static int getDirtLayerMask(UUID uuid, int type) {
        int[] masks = DIRT_LAYER_MASKS.get(uuid);
        if (masks == null) {
            masks = DIRT_LAYER_MASKS.computeIfAbsent(uuid, k -> {
                int[] m = new int[4];
                for (int i = 0; i < 4; i++) {
                    // nextInt(9999) gives 0..9998, so adding 1 keeps every index in 1..9999 and
                    // never 0, which marks a slot for rerolling.
                    m[i] = ThreadLocalRandom.current().nextInt(9999) + 1;
                }
                return m;
            });
        }
        if (type >= 0 && type < 4) {
            if (masks[type] <= 0) masks[type] = ThreadLocalRandom.current().nextInt(9999) + 1;
            return masks[type];
        }
        return 0;
    }

    /**
     * The random fill matches getDirtLayerMask(). A non-positive index is stored as 0, so the next
     * read of that slot picks a fresh random index.
     */
    public static void setDirtLayerMask(UUID uuid, int type, int index) {
        int[] masks = DIRT_LAYER_MASKS.computeIfAbsent(uuid, k -> {
            int[] m = new int[4];
            for (int i = 0; i < 4; i++) {
                m[i] = ThreadLocalRandom.current().nextInt(9999) + 1;
            }
            return m;
        });
        if (type >= 0 && type < 4) {
            if (index <= 0) masks[type] = 0;
            else masks[type] = index;
        }
    }

    /**
     * The layers add up but are capped, so layers of 0.6 and 0.5 give 1.0, while each layer keeps
     * its own value.
     */
    public static float getDirt(UUID uuid) {
        float[] layers = DIRT_LAYERS.get(uuid);
        if (layers == null) return 0.0f;
        float sum = 0.0f;
        for (float f : layers) sum += f;
        return Math.min(1.0f, sum);
    }

    /**
     * Writes only the active layer, leaving the other three unchanged, so the total from getDirt()
     * can be higher than val.
     */
    public static void setDirt(UUID uuid, float val) {
        int activeType = getDirtType(uuid);
        setDirtLayer(uuid, activeType, val);
    }

    public static int getDirtType(UUID uuid) {
        return ACTIVE_DIRT_TYPES.getOrDefault(uuid, 0);
    }

    public static void setDirtType(UUID uuid, int type) {
        if (type >= 0 && type < 4) {
            ACTIVE_DIRT_TYPES.put(uuid, type);
        }
    }

    public static int getDirtMaskIndex(UUID uuid) {
        int activeType = getDirtType(uuid);
        return getDirtLayerMask(uuid, activeType);
    }

    public static void setDirtMaskIndex(UUID uuid, int index) {
        int activeType = getDirtType(uuid);
        setDirtLayerMask(uuid, activeType, index);
    }

    public static float getBlood(UUID uuid) {
        return BLOOD_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setBlood(UUID uuid, float val) {
        BLOOD_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getWetness(UUID uuid) {
        return WET_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setWetness(UUID uuid, float val) {
        WET_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getCharred(UUID uuid) {
        return CHAR_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setCharred(UUID uuid, float val) {
        CHAR_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getFrost(UUID uuid) {
        return FROST_LEVELS.getOrDefault(uuid, 0.0f);
    }

    public static void setFrost(UUID uuid, float val) {
        FROST_LEVELS.put(uuid, Math.max(0.0f, Math.min(1.0f, val)));
    }

    public static float getShakeIntensity(UUID uuid) {
        return SHAKE_INTENSITIES.getOrDefault(uuid, -1.0f);
    }

    public static void setShakeIntensity(UUID uuid, float val) {
        SHAKE_INTENSITIES.put(uuid, Math.max(-1.0f, Math.min(1.0f, val)));
    }

    /**
     * Creates and stores a random index on first read, so repeated calls for one UUID return the
     * same value.
     */
    public static int getBloodMaskIndex(UUID uuid) {
        return BLOOD_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static int getWetMaskIndex(UUID uuid) {
        return WET_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static int getCharMaskIndex(UUID uuid) {
        return CHAR_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    public static int getFrostMaskIndex(UUID uuid) {
        return FROST_MASKS.computeIfAbsent(uuid, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    /**
     * A non-positive index removes the entry, so the next getBloodMaskIndex() picks a new random
     * one; the wet, char and frost setters below follow the same rule.
     */
    public static void setBloodMaskIndex(UUID uuid, int index) {
        if (index <= 0) BLOOD_MASKS.remove(uuid);
        else BLOOD_MASKS.put(uuid, index);
    }

    public static void setWetMaskIndex(UUID uuid, int index) {
        if (index <= 0) WET_MASKS.remove(uuid);
        else WET_MASKS.put(uuid, index);
    }

    public static void setCharMaskIndex(UUID uuid, int index) {
        if (index <= 0) CHAR_MASKS.remove(uuid);
        else CHAR_MASKS.put(uuid, index);
    }

    public static void setFrostMaskIndex(UUID uuid, int index) {
        if (index <= 0) FROST_MASKS.remove(uuid);
        else FROST_MASKS.put(uuid, index);
    }

    /**
     * Per-UUID inner maps hold levels and masks for effects identified only by their Identifier,
     * alongside the fixed effects above.
     */
    public static final ConcurrentHashMap<UUID, ConcurrentHashMap<Identifier, Float>> DYNAMIC_EFFECT_LEVELS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, ConcurrentHashMap<Identifier, Integer>> DYNAMIC_EFFECT_MASKS = new ConcurrentHashMap<>();

    /**
     * Reading never creates the inner map; an unknown UUID or effect gives 0.
     */
    public static float getDynamicEffectLevel(UUID uuid, Identifier effectId) {
        ConcurrentHashMap<Identifier, Float> levels = DYNAMIC_EFFECT_LEVELS.get(uuid);
        if (levels == null) return 0.0f;
        return levels.getOrDefault(effectId, 0.0f);
    }

    public static void setDynamicEffectLevel(UUID uuid, Identifier effectId, float val) {
        ConcurrentHashMap<Identifier, Float> levels = DYNAMIC_EFFECT_LEVELS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        levels.put(effectId, Math.max(0.0f, Math.min(1.0f, val)));
    }

    /**
     * The inner map is created on demand, and the mask is created on first read with the same
     * 1..9999 range as the fixed effects.
     */
    public static int getDynamicEffectMask(UUID uuid, Identifier effectId) {
        ConcurrentHashMap<Identifier, Integer> masks = DYNAMIC_EFFECT_MASKS.get(uuid);
        if (masks == null) {
            masks = DYNAMIC_EFFECT_MASKS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        }
        return masks.computeIfAbsent(effectId, k -> ThreadLocalRandom.current().nextInt(9999) + 1);
    }

    /**
     * As with the fixed masks, a non-positive index removes the entry so the next read picks a new
     * random one.
     */
    public static void setDynamicEffectMask(UUID uuid, Identifier effectId, int index) {
        ConcurrentHashMap<Identifier, Integer> masks = DYNAMIC_EFFECT_MASKS.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        if (index <= 0) masks.remove(effectId);
        else masks.put(effectId, index);
    }

    public static final ConcurrentHashMap<UUID, Boolean> BREATHING_DISABLED = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Boolean> SHAKE_DISABLED = new ConcurrentHashMap<>();

    public static boolean isBreathingDisabled(UUID uuid) {
        return BREATHING_DISABLED.getOrDefault(uuid, false);
    }

    public static void setBreathingDisabled(UUID uuid, boolean val) {
        BREATHING_DISABLED.put(uuid, val);
    }

    public static boolean isShakeDisabled(UUID uuid) {
        return SHAKE_DISABLED.getOrDefault(uuid, false);
    }

    public static void setShakeDisabled(UUID uuid, boolean val) {
        SHAKE_DISABLED.put(uuid, val);
    }

    /**
     * Removes the UUID from every map in this class, including the nested effect maps, so later
     * reads see the defaults again and masks get new random indices.
     */
    public static void clear(UUID uuid) {
        DIRT_LAYERS.remove(uuid);
        DIRT_LAYER_MASKS.remove(uuid);
        LAYER_BIOME_TYPES.remove(uuid);
        ACTIVE_DIRT_TYPES.remove(uuid);
        LAYER_RENDER_ORDER.remove(uuid);

        BLOOD_LEVELS.remove(uuid);
        WET_LEVELS.remove(uuid);
        CHAR_LEVELS.remove(uuid);
        FROST_LEVELS.remove(uuid);

        SHAKE_INTENSITIES.remove(uuid);

        BLOOD_MASKS.remove(uuid);
        WET_MASKS.remove(uuid);
        CHAR_MASKS.remove(uuid);
        FROST_MASKS.remove(uuid);

        DYNAMIC_EFFECT_LEVELS.remove(uuid);
        DYNAMIC_EFFECT_MASKS.remove(uuid);

        BREATHING_DISABLED.remove(uuid);
        SHAKE_DISABLED.remove(uuid);
    }
}
