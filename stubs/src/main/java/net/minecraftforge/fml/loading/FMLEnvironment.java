// Stand-in for Forge 47 (not the game): the running physical side.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * CLIENT by default here; Forge sets it from the launch side.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
