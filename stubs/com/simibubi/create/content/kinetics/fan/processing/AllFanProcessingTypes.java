// Stand-in for Create's fan processing types (not Create's code): the splashing fan's entity hook,
// with a plain body, for the mod's mixin to extend.
package com.simibubi.create.content.kinetics.fan.processing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class AllFanProcessingTypes {
    public static class SplashingType {
        public void affectEntity(Entity entity, Level level) {
        }
    }
}
