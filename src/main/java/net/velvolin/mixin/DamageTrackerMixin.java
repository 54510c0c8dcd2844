/*
 * Lets VelvoLin see every damage entry on class_1283 and override its death message, using the
 * tracker's shadowed class_1309 field_5877 as the entity in both calls.
 */
package net.velvolin.mixin;

import net.velvolin.VelvoLin;
import net.minecraft.class_1282;
import net.minecraft.class_1283;
import net.minecraft.class_1309;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1283.class)
public abstract class DamageTrackerMixin {
	@Shadow
	@Final
	private class_1309 field_5877;

	@Inject(
		method = "method_5547",
		at = @At("HEAD")
	)
	private void velvolin$onDamage(class_1282 damageSource, float damage, CallbackInfo ci) {
		// Runs at HEAD, so VelvoLin sees the source and amount before the body of method_5547
		// handles them.
		VelvoLin.onTrackedDamage(field_5877, damageSource, damage);
	}

	@Inject(
		method = "method_5548",
		at = @At("HEAD"),
		cancellable = true
	)
	private void velvolin$getDeathMessage(CallbackInfoReturnable<class_2561> cir) {
		// A null from replacementDeathMessage lets the normal body run; a non-null text becomes
		// the return value and the original body is skipped.
		class_2561 replacement = VelvoLin.replacementDeathMessage(field_5877);
		if(replacement != null) {
			cir.setReturnValue(replacement);
			cir.cancel();
		}
	}
}
