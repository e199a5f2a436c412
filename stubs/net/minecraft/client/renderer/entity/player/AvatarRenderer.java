// Stand-in for Minecraft's AvatarRenderer (not Mojang's code): it takes a render state from a
// player, submits the posed model and then each layer, and draws first-person hands.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<AvatarRenderState, PlayerModel> {
    public AvatarRenderer(boolean slim) {
        super(new PlayerModel(slim));
    }

    /**
     * Head yaw, head pitch and body rotation stay at zero here, while the game's renderer takes
     * them from the player, so setupAnim always sees a head facing straight ahead.
     */
    public AvatarRenderState extractRenderState(T player, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = player.getId();
        state.x = player.getX();
        state.y = player.getY();
        state.z = player.getZ();
        state.ageInTicks = player.tickCount + partialTick;
        state.skin = player.getSkin();
        state.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD);
        state.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
        state.legsEquipment = player.getItemBySlot(EquipmentSlot.LEGS);
        state.feetEquipment = player.getItemBySlot(EquipmentSlot.FEET);
        return state;
    }

    /**
     * The pose stack is passed on untouched, and the model is submitted with no visibility check.
     * The game's renderer first turns, flips, scales and places the model, and skips it when it is
     * invisible.
     */
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        model.setupAnim(state);
        collector.submitModel(model, state, poseStack, RenderTypes.entityTranslucent(state.skin.body().id()), light,
                getOverlayCoords(state, 0.0f), -1, null, 0, null);
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(poseStack, collector, light, state, state.yRot, state.xRot);
        }
    }

    public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skinTexture, boolean isSlim) {
        renderHand(poseStack, collector, light, skinTexture, model.rightArm, model.rightSleeve);
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skinTexture, boolean isSlim) {
        renderHand(poseStack, collector, light, skinTexture, model.leftArm, model.leftSleeve);
    }

    /** The sleeve is drawn only while it is visible. */
    private void renderHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skinTexture, ModelPart arm, ModelPart sleeve) {
        arm.resetPose();
        sleeve.resetPose();
        collector.submitModelPart(arm, poseStack, RenderTypes.entityTranslucent(skinTexture), light, OverlayTexture.NO_OVERLAY, null, -1, null, 0);
        if (sleeve.visible) {
            collector.submitModelPart(sleeve, poseStack, RenderTypes.entityTranslucent(skinTexture), light, OverlayTexture.NO_OVERLAY, null, -1, null, 0);
        }
    }
}
