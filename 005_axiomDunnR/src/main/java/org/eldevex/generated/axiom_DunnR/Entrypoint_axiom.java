/*
 * Declares an empty Forge mod class registered under the mod id "axiom".
 */
package org.eldevex.generated.axiom_DunnR;

import net.minecraftforge.fml.common.Mod;

@Mod(value = "axiom")
public class Entrypoint_axiom {
}
