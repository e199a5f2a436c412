/*
 * Carries the registered skin effect definitions from server to client. The writer puts a count
 * first. For each effect it then writes the id, a count-prefixed texture list, the color, scale,
 * adaptive-color flag, blend mode name and outer-layer flag. The reader consumes the same fields
 * in the same order, so a change to one lambda needs the same change in the other.
 */
package com.example.weathering.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegistrySyncPayload(List<EffectData> effects) implements CustomPacketPayload {
    /**
     * This id is the channel key the payload is registered and matched under.
     */
    public static final Type<RegistrySyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("skin_weathering", "registry_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RegistrySyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                // Counts are full ints; an empty list writes 0 and decodes to an empty list.
                buf.writeInt(value.effects.size());
                for (EffectData eff : value.effects) {
                    buf.writeIdentifier(eff.id);

                    buf.writeInt(eff.textures.size());
                    for (Identifier tex : eff.textures) {
                        buf.writeIdentifier(tex);
                    }

                    buf.writeInt(eff.defaultColor);
                    buf.writeFloat(eff.scale);
                    buf.writeBoolean(eff.useAdaptiveColor);
                    // The blend mode travels as a string, filled from an enum name by
                    // WeatheringNetworking.
                    buf.writeUtf(eff.blendMode);
                    buf.writeBoolean(eff.hideOuterLayers);
                }
            },
            buf -> {
                int size = buf.readInt();
                List<EffectData> effects = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    Identifier id = buf.readIdentifier();

                    int texSize = buf.readInt();
                    List<Identifier> textures = new ArrayList<>();
                    for (int j = 0; j < texSize; j++) {
                        textures.add(buf.readIdentifier());
                    }

                    int defaultColor = buf.readInt();
                    float scale = buf.readFloat();
                    boolean useAdaptiveColor = buf.readBoolean();
                    String blendMode = buf.readUtf();
                    boolean hideOuterLayers = buf.readBoolean();

                    effects.add(new EffectData(id, textures, defaultColor, scale,
                            useAdaptiveColor, blendMode, hideOuterLayers));
                }
                return new RegistrySyncPayload(effects);
            });

    /**
     * A flat, wire-ready copy of one registered effect's display settings.
     */
    public record EffectData(
            Identifier id,
            List<Identifier> textures,
            int defaultColor,
            float scale,
            boolean useAdaptiveColor,
            String blendMode,
            boolean hideOuterLayers) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
