// Skeleton of the stand-in for Minecraft's class MerchantOffers, to be filled from the mod's calls.
package net.minecraft.world.item.trading;

public class MerchantOffers {
}
