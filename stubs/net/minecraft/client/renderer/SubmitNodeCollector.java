// Stand-in for Minecraft's SubmitNodeCollector (not Mojang's code): instead of drawing, it keeps
// what was submitted, in order: the order slot, render type, ARGB colour, the part and its scale
// at that moment, and the vertices of custom geometry.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    public record Vertex(Vector3f position, float red, float green, float blue, float alpha) { }

    /** part is "model" for a whole model and "geometry" for custom geometry. */
    public record Submission(int order, RenderType renderType, int color, String part, float scale, List<Vertex> vertices) { }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    private final List<Submission> submissions;
    private final int order;

    public SubmitNodeCollector() { this(new ArrayList<>(), 0); }

    private SubmitNodeCollector(List<Submission> submissions, int order) {
        this.submissions = submissions;
        this.order = order;
    }

    public List<Submission> getSubmissions() { return submissions; }

    public SubmitNodeCollector order(int order) { return new SubmitNodeCollector(submissions, order); }

    public <S> void submitModel(PlayerModel model, S state, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                int color, Object sprite, int outlineColor, Object crumblingOverlay) {
        // Only the body's xScale is recorded as the model's scale; light, overlay, sprite and
        // outline are dropped, where the game draws with them.
        submissions.add(new Submission(order, renderType, color, "model", model.body.xScale, List.of()));
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                Object sprite, int color, Object crumblingOverlay, int outlineColor) {
        submissions.add(new Submission(order, renderType, color, part.name, part.xScale, List.of()));
    }

    /**
     * The geometry renderer runs at once, not later at draw time as in the game. A vertex is kept
     * on setColor with the position from the last addVertex, so a setColor before any addVertex
     * records a null position; UV, overlay, light and normal are dropped.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        List<Vertex> vertices = new ArrayList<>();
        renderer.render(poseStack.last(), new VertexConsumer() {
            private Vector3f position;

            @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                position = pose.transformPosition(new Vector3f(x, y, z));
                return this;
            }

            @Override public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                vertices.add(new Vertex(position, red, green, blue, alpha));
                return this;
            }

            @Override public VertexConsumer setUv(float u, float v) { return this; }

            @Override public VertexConsumer setOverlay(int overlay) { return this; }

            @Override public VertexConsumer setLight(int light) { return this; }

            @Override public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
        });
        submissions.add(new Submission(order, renderType, -1, "geometry", 1.0f, vertices));
    }
}
