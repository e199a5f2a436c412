// Stand-in for Minecraft's PlayerModel (not Mojang's code): the body parts and their outer
// layers; setupAnim poses the head and arms from the render state.
package net.minecraft.client.model.player;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel {
    public final ModelPart head = new ModelPart("head", 0, 0, 0);
    public final ModelPart hat = new ModelPart("hat", 0, 0, 0);
    public final ModelPart body = new ModelPart("body", 0, 0, 0);
    public final ModelPart jacket = new ModelPart("jacket", 0, 0, 0);
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightSleeve;
    public final ModelPart leftSleeve;
    public final ModelPart rightLeg = new ModelPart("right_leg", -1.9f, 12, 0);
    public final ModelPart leftLeg = new ModelPart("left_leg", 1.9f, 12, 0);
    public final ModelPart rightPants = new ModelPart("right_pants", -1.9f, 12, 0);
    public final ModelPart leftPants = new ModelPart("left_pants", 1.9f, 12, 0);
    public final boolean slim;

    public PlayerModel(boolean slim) {
        this.slim = slim;
        float armY = slim ? 2.5f : 2.0f;
        rightArm = new ModelPart("right_arm", -5, armY, 0);
        leftArm = new ModelPart("left_arm", 5, armY, 0);
        rightSleeve = new ModelPart("right_sleeve", -5, armY, 0);
        leftSleeve = new ModelPart("left_sleeve", 5, armY, 0);
    }

    public List<ModelPart> allParts() {
        return List.of(head, hat, body, jacket, rightArm, leftArm, rightSleeve, leftSleeve, rightLeg, leftLeg, rightPants, leftPants);
    }

    /**
     * Only the head, hat, arms and sleeves are posed, the arms by an idle sway; the game's model
     * also swings arms and legs when walking.
     */
    public void setupAnim(AvatarRenderState state) {
        for (ModelPart part : allParts()) {
            part.resetPose();
            part.visible = true;
        }
        head.yRot = hat.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = hat.xRot = (float) Math.toRadians(state.xRot);
        float swing = (float) Math.cos(state.ageInTicks * 0.067f) * 0.05f;
        rightArm.zRot = rightSleeve.zRot = swing;
        leftArm.zRot = leftSleeve.zRot = -swing;
    }
}
