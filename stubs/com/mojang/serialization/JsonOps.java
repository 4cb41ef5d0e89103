// Skeleton of the replacement for the library JsonOps, to be filled from the mod's calls.
package com.mojang.serialization;

public class JsonOps {
}
