/*
 * Hooks class_2346 at the HEAD of two methods. Each scheduled tick is reported under the label
 * fallingblock-scheduledtick, and each class_1540 passed to method_10132 is fed to
 * onFallingBlockTick.
 */
package net.velvolin.mixin;

import net.velvolin.VelvoLin;
import net.minecraft.class_1540;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2346.class)
public abstract class FallingBlockMixin {
	@Inject(
		method = "method_9588",
		at = @At("HEAD")
	)
	private void velvolin$scheduledTick(class_2680 state, class_3218 world, class_2338 pos, class_5819 random, CallbackInfo ci) {
		VelvoLin.onFallingHazardScheduledTick(world, pos, state, "fallingblock-scheduledtick");
	}

	@Inject(
		method = "method_10132",
		at = @At("HEAD")
	)
	private void velvolin$configureFallingBlockEntity(class_1540 entity, CallbackInfo ci) {
		// This reuses the handler that FallingBlockEntityMixin calls every tick, so an entity
		// being configured takes the same path as one that is ticking.
		VelvoLin.onFallingBlockTick(entity);
	}
}
