/*
 * Feeds the life of a class_1540 to VelvoLin: each tick, its creation through the static
 * method_40005, and its impact in method_5747. The impact hook fires first, at HEAD, with the fall
 * distance and damage per distance. Each damage call inside method_5747 is then redirected so that
 * VelvoLin learns the target, world, source and amount just before the real method_64397 runs. Two
 * redirects cover calls typed against class_1309 and against class_1297; with require = 0, either
 * one may find no match without failing.
 */
package net.velvolin.mixin;

import net.velvolin.VelvoLin;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1540.class)
public abstract class FallingBlockEntityMixin {
	@Inject(
		method = "method_5773",
		at = @At("HEAD")
	)
	private void velvolin$tick(CallbackInfo ci) {
		// The cast goes through Object because the mixin class is not a class_1540 at compile
		// time.
		VelvoLin.onFallingBlockTick((class_1540)(Object)this);
	}

	@Inject(
		method = "method_40005",
		at = @At("RETURN")
	)
	private static void velvolin$spawnFromBlock(class_1937 world, class_2338 pos, class_2680 state, CallbackInfoReturnable<class_1540> cir) {
		class_1540 falling = cir.getReturnValue();
		// A null return means no entity was produced, so nothing is reported.
		if(falling != null) {
			VelvoLin.onFallingBlockSpawned(falling, world, pos, state);
		}
	}

	@Inject(
		method = "method_5747",
		at = @At("HEAD")
	)
	private void velvolin$handleFallDamageHead(double fallDistance, float damagePerDistance, class_1282 damageSource, CallbackInfoReturnable<Boolean> cir) {
		VelvoLin.onFallingBlockImpact((class_1540)(Object)this, damageSource, fallDistance, damagePerDistance);
	}

	@Redirect(
		method = "method_5747",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_1309;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z"
		),
		require = 0
	)
	private boolean velvolin$redirectLivingDamage(
		class_1309 target,
		class_3218 world,
		class_1282 source,
		float amount
	) {
		VelvoLin.beforeFallingBlockDamagesEntity((class_1540)(Object)this, target, world, source, amount);
		// The original call still runs with unchanged arguments, and its result is handed back, so
		// method_5747 continues as it would without the redirect.
		return target.method_64397(world, source, amount);
	}

	@Redirect(
		method = "method_5747",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_1297;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z"
		),
		require = 0
	)
	private boolean velvolin$redirectEntityDamage(
		class_1297 target,
		class_3218 world,
		class_1282 source,
		float amount
	) {
		VelvoLin.beforeFallingBlockDamagesEntity((class_1540)(Object)this, target, world, source, amount);
		// Same pass-through as above, for call sites typed as class_1297.
		return target.method_64397(world, source, amount);
	}
}
