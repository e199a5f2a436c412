package com.example.weathering.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Defines a single dynamic UV mask overlay effect (e.g. dirt, wetness, paint) applied to
 * entities/players. Effects are identified by a unique {@link Identifier} and rendered
 * as additional skin layers on top of the base skin.
 *
 * <p>NOTE: It is strongly recommended to register a SkinEffect only during mod init
 * (e.g., inside the {@code ClientModInitializer#onInitializeClient} callback) to prevent
 * concurrent modification issues during rendering loops.</p>
 *
 * <h3>Example</h3>
 * <pre>{@code
 * SkinEffect mud = SkinEffect.builder(
 *         Identifier.fromNamespaceAndPath("mymod", "mud"))
 *     .texture(Identifier.fromNamespaceAndPath("mymod",
 *         "textures/entity/mud1.png"))
 *     .texture(Identifier.fromNamespaceAndPath("mymod",
 *         "textures/entity/mud2.png"))
 *     .defaultColor(0xFF8B6914)
 *     .scale(1.001F)
 *     .build();
 *
 * SkinEffectRegistry.register(mud);
 * }</pre>
 */
public class SkinEffect {

    /**
     * Rendering blend mode for the effect layer.
     */
    public enum BlendMode {
        /** Translucent rendering. */
        TRANSLUCENT,
        /** Glow rendering. */
        GLOW
    }

    /** Unique identifier for this effect, used as key in the data manager. */
    private final Identifier id;

    /** Ordered list of mask textures. */
    private final List<Identifier> maskTextures;

    /** Optional separate mask textures for Slim (Alex) models. Empty if none were given. */
    private final List<Identifier> slimMaskTextures;

    /** Default color of this effect. */
    private final int defaultColor;

    /** Scale factor for inflating rendered cubes (prevents Z-fighting with base skin). */
    private final float scale;

    /** Whether the effect uses adaptive coloring. */
    private final boolean useAdaptiveColor;

    /** Rendering blend mode. */
    private final BlendMode blendMode;

    /** Whether this effect hides the player's outer skin layers (hat, jacket, sleeves, pants). */
    private final boolean hideOuterLayers;

    /**
     * Constructor without slim textures.
     *
     * @param id                 unique effect identifier
     * @param maskTextures       list of mask textures
     * @param defaultColor       default color
     * @param scale              inflation scale (e.g. 1.001F)
     * @param useAdaptiveColor   whether to use adaptive color
     * @param blendMode          rendering blend mode
     * @param hideOuterLayers    whether to hide the outer skin layers
     */
    public SkinEffect(Identifier id, List<Identifier> maskTextures, int defaultColor,
                      float scale, boolean useAdaptiveColor,
                      BlendMode blendMode, boolean hideOuterLayers) {
        // Passes an empty list rather than null, so this constructor always leaves the slim list
        // present and empty.
        this(id, maskTextures, new ArrayList<>(), defaultColor, scale, useAdaptiveColor, blendMode, hideOuterLayers);
    }

    /**
     * Full constructor with slim textures.
     *
     * @param id                 unique effect identifier
     * @param maskTextures       list of mask textures (Steve models)
     * @param slimMaskTextures   list of mask textures (Slim models), may be null
     * @param defaultColor       default color
     * @param scale              inflation scale (e.g. 1.001F)
     * @param useAdaptiveColor   whether to use adaptive color
     * @param blendMode          rendering blend mode
     * @param hideOuterLayers    whether to hide the outer skin layers
     */
    public SkinEffect(Identifier id, List<Identifier> maskTextures, List<Identifier> slimMaskTextures, int defaultColor,
                      float scale, boolean useAdaptiveColor,
                      BlendMode blendMode, boolean hideOuterLayers) {
        this.id = id;
        // The list is copied, so later changes to the caller's list or to a reused builder never
        // reach this effect.
        this.maskTextures = new ArrayList<>(maskTextures);
        // A null slim list becomes an empty list, so getSlimMaskTextures never returns null and
        // callers can test for an empty list instead.
        this.slimMaskTextures = slimMaskTextures != null ? new ArrayList<>(slimMaskTextures) : new ArrayList<>();
        this.defaultColor = defaultColor;
        this.scale = scale;
        this.useAdaptiveColor = useAdaptiveColor;
        this.blendMode = blendMode;
        this.hideOuterLayers = hideOuterLayers;
    }

    // ===== Getters =====

    public Identifier getId() {
        return id;
    }

    public List<Identifier> getMaskTextures() {
        // This is a read-only view over the internal copy, so callers can read it but an attempt
        // to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableList(maskTextures);
    }

    public List<Identifier> getSlimMaskTextures() {
        // This is read-only like the mask list. An empty result means only the regular mask
        // textures were supplied.
        return Collections.unmodifiableList(slimMaskTextures);
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public float getScale() {
        return scale;
    }

    public boolean isUseAdaptiveColor() {
        return useAdaptiveColor;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public boolean isHideOuterLayers() {
        return hideOuterLayers;
    }

    // ===== Builder =====

    /**
     * Creates a new builder for constructing a {@link SkinEffect}.
     *
     * @param id the unique effect identifier
     * @return a new builder instance
     */
    public static Builder builder(Identifier id) {
        return new Builder(id);
    }

    /**
     * Builder for {@link SkinEffect}. All fields have sensible defaults.
     */
    public static class Builder {
        private final Identifier id;
        private final List<Identifier> maskTextures = new ArrayList<>();
        private final List<Identifier> slimMaskTextures = new ArrayList<>();
        /**
         * The default is 0xFFFFFF, which has no alpha byte set, unlike a value such as 0xFF8B6914.
         * Code that reads the top byte as alpha would see zero here.
         */
        private int defaultColor = 0xFFFFFF;
        /**
         * The default is slightly above 1 so the layer sits just outside the base skin. A value of
         * exactly 1.0 would put both surfaces in the same place.
         */
        private float scale = 1.001F;
        private boolean useAdaptiveColor = false;
        private BlendMode blendMode = BlendMode.TRANSLUCENT;
        private boolean hideOuterLayers = false;

        /**
         * The id is not checked here or in build(), so a null id reaches the effect and later
         * becomes the registry key.
         */
        public Builder(Identifier id) {
            this.id = id;
        }

        /**
         * Adds a mask texture. Multiple calls define additional levels.
         *
         * @param texture the texture identifier
         * @return this builder
         */
        public Builder texture(Identifier texture) {
            // Textures are kept in the order they are added, and a duplicate is kept as a separate
            // entry. A mask index selects from this order, so adding textures in a different order
            // changes what each index shows.
            this.maskTextures.add(texture);
            return this;
        }

        /**
         * Adds multiple mask textures at once.
         *
         * @param textures the list of texture identifiers
         * @return this builder
         */
        public Builder textures(List<Identifier> textures) {
            // The given textures are added after any already present, so mixing texture() and
            // textures() keeps the order of the calls. A null list throws.
            this.maskTextures.addAll(textures);
            return this;
        }

        /**
         * Adds an optional mask texture for Slim models.
         * @param texture the slim texture identifier
         * @return this builder
         */
        public Builder slimTexture(Identifier texture) {
            // This list is kept separate from the regular masks. Nothing checks that it has the
            // same number of entries.
            this.slimMaskTextures.add(texture);
            return this;
        }
        
        /**
         * Adds multiple optional mask textures for Slim models.
         * @param textures the list of slim texture identifiers
         * @return this builder
         */
        public Builder slimTextures(List<Identifier> textures) {
            this.slimMaskTextures.addAll(textures);
            return this;
        }

        /**
         * Sets the default color.
         *
         * @param color the default color
         * @return this builder
         */
        public Builder defaultColor(int color) {
            this.defaultColor = color;
            return this;
        }

        /**
         * Sets the inflation scale.
         *
         * @param scale the scale value
         * @return this builder
         */
        public Builder scale(float scale) {
            // The value is not validated, so zero, a negative number or a value below 1 is stored
            // as given.
            this.scale = scale;
            return this;
        }

        /**
         * Sets whether to use adaptive color.
         *
         * @param useAdaptiveColor whether to enable adaptive color
         * @return this builder
         */
        public Builder useAdaptiveColor(boolean useAdaptiveColor) {
            this.useAdaptiveColor = useAdaptiveColor;
            return this;
        }

        /**
         * Sets the rendering blend mode.
         *
         * @param blendMode the blend mode
         * @return this builder
         */
        public Builder blendMode(BlendMode blendMode) {
            this.blendMode = blendMode;
            return this;
        }

        /**
         * Sets whether this effect hides the player's outer skin layers.
         *
         * @param hideOuterLayers whether to hide outer layers
         * @return this builder
         */
        public Builder hideOuterLayers(boolean hideOuterLayers) {
            this.hideOuterLayers = hideOuterLayers;
            return this;
        }

        /**
         * Builds an immutable {@link SkinEffect} instance.
         *
         * @return the constructed effect
         * @throws IllegalArgumentException if no mask textures were added
         */
        public SkinEffect build() {
            // Only the regular mask list is required. The slim list may be empty, but an effect
            // with no regular mask is rejected.
            if (maskTextures.isEmpty()) {
                throw new IllegalArgumentException("SkinEffect must have at least one mask texture");
            }
            // The constructor copies both lists, so calling build() again after adding more
            // textures makes a separate effect and leaves earlier ones unchanged.
            return new SkinEffect(id, maskTextures, slimMaskTextures, defaultColor, scale, useAdaptiveColor, blendMode, hideOuterLayers);
        }
    }
}
