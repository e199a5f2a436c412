/*
 * On the server, landing after a fall of more than 3 blocks leaves dirt of a kind chosen from the
 * landed block, tagged with a biome type for that layer. Block and biome are classified by
 * substrings of their ids. The dirt type doubles as the layer index in the weathering store, and
 * the amount added grows with fall distance. The result is then sent to clients.
 */
package com.example.weathering.mixin;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {

    /**
     * At HEAD, fallDistance still holds the distance of the fall that just ended.
     */
    @Inject(method = "checkFallDamage", at = @At("HEAD"))
    private void onLivingEntityFall(double heightDifference, boolean onGround, BlockState state,
            BlockPos landedPosition, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;

        if (entity.level().isClientSide())
            return;

        if (onGround && entity.fallDistance > 3.0) {
            UUID uuid = entity.getUUID();

            // Substring checks run muddy, sandy, dusty, then snowy, and the first match wins.
            // Sandstone holds both sand and stone, so it counts as sandy (1). A block matching
            // none leaves -1 and adds nothing.
            String blockId = state.getBlock().getDescriptionId().toLowerCase();
            boolean isMuddy = blockId.contains("dirt") || blockId.contains("grass") || blockId.contains("mud") ||
                    blockId.contains("clay") || blockId.contains("podzol") || blockId.contains("mycelium") ||
                    blockId.contains("farmland") || blockId.contains("root") || blockId.contains("moss");

            boolean isSandy = blockId.contains("sand");
            boolean isSnowy = blockId.contains("snow") || blockId.contains("ice");
            boolean isDusty = blockId.contains("stone") || blockId.contains("gravel") || blockId.contains("slate");

            int dirtType = -1;
            if (isMuddy)
                dirtType = 0;
            else if (isSandy)
                dirtType = 1;
            else if (isDusty)
                dirtType = 2;
            else if (isSnowy)
                dirtType = 3;

            if (dirtType >= 0) {
                // Get biome
                Holder<Biome> biome = entity.level()
                        .getBiome(entity.blockPosition());
                // A biome without a registry key gives an empty path and falls to type 0. Checks
                // run in order, so mangrove_swamp is 1 and snowy_taiga is 3.
                Identifier biomeId = biome.unwrapKey().map(key -> key.identifier()).orElse(null);
                String biomePath = biomeId != null ? biomeId.getPath().toLowerCase() : "";

                int biomeType = 0; // Default
                if (biomePath.contains("swamp") || biomePath.contains("mangrove")) {
                    biomeType = 1;
                } else if (biomePath.contains("jungle")) {
                    biomeType = 2;
                } else if (biomePath.contains("taiga") || biomePath.contains("snowy") || biomePath.contains("cold")
                        || biomePath.contains("frozen") || biomePath.contains("ice")) {
                    biomeType = 3;
                } else if (biomePath.contains("badlands") || biomePath.contains("mesa")) {
                    biomeType = 4;
                }

                WeatheringDataManager.setDirtType(uuid, dirtType);
                WeatheringDataManager.setLayerBiomeType(uuid, dirtType, biomeType);

                float currentLayerDirt = WeatheringDataManager.getDirtLayer(uuid, dirtType);
                // Dirt grows by 0.015 per block beyond 3, capped at 0.12 per landing. A 7 block
                // fall adds 0.06, 11 or more adds 0.12, and the layer never passes 1.
                float dirtAdded = (float) Math.min(0.12, (entity.fallDistance - 3.0) * 0.015);
                float newDirt = Math.min(1.0f, currentLayerDirt + dirtAdded);

                WeatheringDataManager.setDirtLayer(uuid, dirtType, newDirt);

                // Only a layer that was at most 0.01 and now exceeds it moves to the top, so
                // further landings on an existing layer keep the stacking order.
                if (currentLayerDirt <= 0.01f && newDirt > 0.01f) {
                    WeatheringDataManager.promoteLayerToTop(uuid, dirtType);
                }

                WeatheringDataManager.getDirtLayerMask(uuid, dirtType);

                WeatheringNetworking.syncToClients(entity);
            }
        }
    }
}
