/*
 * Mirrors the class_2199 hook for class_5689, tagging class_1540 damage sources with
 * Cause.DRIPSTONE. It also reports the scheduled tick and the static method_32771 to
 * onFallingHazardScheduledTick, each under its own label.
 */
package net.velvolin.mixin;

import net.velvolin.VelvoLin;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1540;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5689;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5689.class)
public abstract class PointedDripstoneBlockMixin {
	/**
	 * All three injections use require = 0, so any of them can match nothing without stopping the
	 * mixin from applying.
	 */
	@Inject(
		method = "method_32898",
		at = @At("RETURN"),
		require = 0
	)
	private void velvolin$getDamageSource(class_1297 attacker, CallbackInfoReturnable<class_1282> cir) {
		if(attacker instanceof class_1540 fallingBlock) {
			VelvoLin.onFallingHazardDamageSourceCreated(fallingBlock, VelvoLin.Cause.DRIPSTONE, cir.getReturnValue());
		}
	}

	@Inject(
		method = "method_9588",
		at = @At("HEAD"),
		require = 0
	)
	private void velvolin$scheduledTick(class_2680 state, class_3218 world, class_2338 pos, class_5819 random, CallbackInfo ci) {
		VelvoLin.onFallingHazardScheduledTick(world, pos, state, "dripstone-scheduledtick");
	}

	@Inject(
		method = "method_32771",
		at = @At("HEAD"),
		require = 0
	)
	private static void velvolin$spawnFallingBlock(class_2680 state, class_3218 world, class_2338 pos, CallbackInfo ci) {
		// method_32771 is static, so the handler must be static too. Its label,
		// dripstone-spawnfallingblock, lets VelvoLin tell this call apart from the scheduled tick,
		// since both reach the same handler.
		VelvoLin.onFallingHazardScheduledTick(world, pos, state, "dripstone-spawnfallingblock");
	}
}
