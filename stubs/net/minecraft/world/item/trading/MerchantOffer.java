// Skeleton of the stand-in for Minecraft's class MerchantOffer, to be filled from the mod's calls.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
