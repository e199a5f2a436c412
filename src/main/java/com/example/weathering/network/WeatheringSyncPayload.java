/*
 * A snapshot of one entity's weathering state, sent to clients after a change. The codec first
 * writes a fixed block. It holds the entity id, four dirt amounts, blood, wetness, charring, frost
 * and the dirt type. Four masks, four biome types and four order slots follow, then four mask
 * seeds, the shake intensity and two flags. A count-prefixed list of dynamic effects comes last.
 * Decoding reads these in the same order, so both lambdas must change together.
 */
package com.example.weathering.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WeatheringSyncPayload(
        int entityId,
        float[] dirtLayers,
        float blood,
        float wetness,
        float charred,
        float frost,
        int dirtType,
        int[] dirtMasks,
        int[] layerBiomes,
        int[] layerOrder,
        int bloodMaskIndex,
        int wetMaskIndex,
        int charMaskIndex,
        int frostMaskIndex,
        float shakeIntensity,
        boolean breathingDisabled,
        boolean shakeDisabled,
        List<DynamicEffectData> dynamicEffects) implements CustomPacketPayload {
    public static final Type<WeatheringSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("skin_weathering", "sync"));

    /**
     * Each array is written as exactly four entries, so the encoder needs at least four values per
     * array. The reader always rebuilds length-four arrays.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeatheringSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeInt(value.entityId);
                for (int i = 0; i < 4; i++)
                    buf.writeFloat(value.dirtLayers[i]);
                buf.writeFloat(value.blood);
                buf.writeFloat(value.wetness);
                buf.writeFloat(value.charred);
                buf.writeFloat(value.frost);
                buf.writeInt(value.dirtType);
                for (int i = 0; i < 4; i++)
                    buf.writeInt(value.dirtMasks[i]);
                for (int i = 0; i < 4; i++)
                    buf.writeInt(value.layerBiomes[i]);
                for (int i = 0; i < 4; i++)
                    buf.writeInt(value.layerOrder[i]);
                buf.writeInt(value.bloodMaskIndex);
                buf.writeInt(value.wetMaskIndex);
                buf.writeInt(value.charMaskIndex);
                buf.writeInt(value.frostMaskIndex);
                // The raw value is sent, including negatives, which BipedEntityModelMixin treats
                // as unset and replaces with the snow-based intensity.
                buf.writeFloat(value.shakeIntensity);
                buf.writeBoolean(value.breathingDisabled);
                buf.writeBoolean(value.shakeDisabled);

                                // Only the effect list carries its own count. Each level and mask
                                // is paired with its id, so reading does not depend on the
                                // client's registry order.
                                buf.writeInt(value.dynamicEffects.size());
                                for (DynamicEffectData eff : value.dynamicEffects) {
                                        buf.writeIdentifier(eff.id());
                                        buf.writeFloat(eff.level());
                                        buf.writeInt(eff.mask());
                                }
            },
            buf -> {
                int entityId = buf.readInt();
                float[] dirtLayers = new float[4];
                for (int i = 0; i < 4; i++)
                    dirtLayers[i] = buf.readFloat();
                float blood = buf.readFloat();
                float wetness = buf.readFloat();
                float charred = buf.readFloat();
                float frost = buf.readFloat();
                int dirtType = buf.readInt();
                int[] dirtMasks = new int[4];
                for (int i = 0; i < 4; i++)
                    dirtMasks[i] = buf.readInt();
                int[] layerBiomes = new int[4];
                for (int i = 0; i < 4; i++)
                    layerBiomes[i] = buf.readInt();
                int[] layerOrder = new int[4];
                for (int i = 0; i < 4; i++)
                    layerOrder[i] = buf.readInt();
                int bloodMaskIndex = buf.readInt();
                int wetMaskIndex = buf.readInt();
                int charMaskIndex = buf.readInt();
                int frostMaskIndex = buf.readInt();
                float shakeIntensity = buf.readFloat();
                boolean breathingDisabled = buf.readBoolean();
                boolean shakeDisabled = buf.readBoolean();

                                int dynCount = buf.readInt();
                                List<DynamicEffectData> dynamicEffects = new ArrayList<>();
                                for (int i = 0; i < dynCount; i++) {
                                        // Java evaluates constructor arguments left to right, so
                                        // id, level and mask are read in the order they were
                                        // written.
                                        dynamicEffects.add(new DynamicEffectData(buf.readIdentifier(), buf.readFloat(), buf.readInt()));
                                }

                return new WeatheringSyncPayload(entityId, dirtLayers, blood, wetness, charred, frost,
                        dirtType, dirtMasks, layerBiomes, layerOrder, bloodMaskIndex, wetMaskIndex,
                        charMaskIndex,              frostMaskIndex, shakeIntensity, breathingDisabled, shakeDisabled, dynamicEffects);
            });

        /**
         * One registered effect's level and mask seed for the entity.
         */
        public record DynamicEffectData(Identifier id, float level, int mask) {
        }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
