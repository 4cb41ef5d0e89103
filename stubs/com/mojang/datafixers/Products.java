// Skeleton of the replacement for the library Products, to be filled from the mod's calls.
package com.mojang.datafixers;

public class Products {
}
