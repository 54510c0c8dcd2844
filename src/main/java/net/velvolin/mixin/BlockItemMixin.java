/*
 * Reports successful placements from class_1747 to VelvoLin.onBlockItemPlaced through two return
 * hooks. The hook on method_7712 reads the state back from the world at the context position. The
 * hook on method_7708 passes on the state it was given.
 */
package net.velvolin.mixin;

import net.velvolin.VelvoLin;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1747.class)
public abstract class BlockItemMixin {
	@Inject(
		method = "method_7712(Lnet/minecraft/class_1750;)Lnet/minecraft/class_1269;",
		at = @At("RETURN")
	)
	private void velvolin$afterPlace(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
		class_1269 result = cir.getReturnValue();
		// Only results for which method_23665 is true go on; any other outcome returns without
		// reporting.
		if(!result.method_23665()) {
			return;
		}

		// The state is read from the world after placement, so it is whatever now sits at
		// method_8037 rather than a state chosen beforehand.
		class_2680 placedState = context.method_8045().method_8320(context.method_8037());
		VelvoLin.onBlockItemPlaced(context.method_8036(), context.method_8045(), context.method_8037(), placedState);
	}

	@Inject(
		method = "method_7708(Lnet/minecraft/class_1750;Lnet/minecraft/class_2680;)Z",
		at = @At("RETURN")
	)
	private void velvolin$afterPlaceState(class_1750 context, class_2680 state, CallbackInfoReturnable<Boolean> cir) {
		// Boolean.TRUE.equals treats a null and a false return alike, so only a true result is
		// reported.
		if(!Boolean.TRUE.equals(cir.getReturnValue())) {
			return;
		}

		VelvoLin.onBlockItemPlaced(context.method_8036(), context.method_8045(), context.method_8037(), state);
	}
}
