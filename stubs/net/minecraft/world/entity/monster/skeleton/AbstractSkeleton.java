// Stand-in for Minecraft's AbstractSkeleton (not Mojang's code).
package net.minecraft.world.entity.monster.skeleton;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends LivingEntity {
    protected AbstractSkeleton(Level level) {
        super(level, UUID.randomUUID(), 20.0f);
    }
}
