// Stand-in for Minecraft's ModelPart (not Mojang's code): a named part with its pose, scale and
// visibility.
package net.minecraft.client.model.geom;

public class ModelPart {
    public final String name;
    private final float initialX;
    private final float initialY;
    private final float initialZ;
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0f;
    public float yScale = 1.0f;
    public float zScale = 1.0f;
    public boolean visible = true;

    public ModelPart(String name, float x, float y, float z) {
        this.name = name;
        this.initialX = x;
        this.initialY = y;
        this.initialZ = z;
        resetPose();
    }

    /** Back to the rest pose: position as built, no rotation, scale 1. */
    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = yRot = zRot = 0.0f;
        xScale = yScale = zScale = 1.0f;
    }
}
