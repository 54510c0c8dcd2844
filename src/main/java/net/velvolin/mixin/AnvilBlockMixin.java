/*
 * Hooks the return of class_2199's method_32898 so that, when the attacker passed in is a
 * class_1540, VelvoLin receives the damage source just built for it, tagged with Cause.ANVIL.
 */
package net.velvolin.mixin;

import net.velvolin.VelvoLin;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1540;
import net.minecraft.class_2199;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2199.class)
public abstract class AnvilBlockMixin {
	@Inject(
		method = "method_32898",
		at = @At("RETURN"),
		require = 0
	)
	private void velvolin$getDamageSource(class_1297 attacker, CallbackInfoReturnable<class_1282> cir) {
		// Any other attacker is ignored; with require = 0 the hook is simply skipped if
		// method_32898 cannot be matched.
		if(attacker instanceof class_1540 fallingBlock) {
			VelvoLin.onFallingHazardDamageSourceCreated(fallingBlock, VelvoLin.Cause.ANVIL, cir.getReturnValue());
		}
	}
}
