// Stand-in for Minecraft's PoseStack (not Mojang's code): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }

        /** The normal matrix: the inverse transpose of the pose's rotation and scale. */
        public Matrix3f normal() { return new Matrix3f(pose).invert().transpose(); }
    }

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    public Pose last() { return poses.peek(); }

    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose))); }

    public void popPose() { poses.pop(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }

    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); }
}
