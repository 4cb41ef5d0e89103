// Stand-in for Minecraft's class FoodData: a player's food level, saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    // A food adds its nutrition (up to 20) and its saturation (up to the food level).
    public void eat(FoodProperties food) {
        foodLevel = Math.min(foodLevel + food.nutrition(), 20);
        saturationLevel = Math.min(saturationLevel + food.saturation(), foodLevel);
    }

    // Every 4 points of exhaustion cost a point of saturation, or of food once saturation is gone.
    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        for (; exhaustionLevel > 4.0F; exhaustionLevel -= 4.0F) {
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    // A hurt player heals from food each tick as the game does: with a full bar and saturation left, every 10 ticks by
    // a sixth of the saturation spent (up to 6); with 18 food or more, a point every 80 ticks for 6 exhaustion. An
    // empty bar starves them a point every 80 ticks, down to 10 health on easy and 1 on normal (hard: to death).
    public void tick(net.minecraft.world.entity.player.Player player, net.minecraft.server.level.ServerLevel level) {
        boolean hurt = player.getHealth() > 0.0F && player.getHealth() < player.getMaxHealth();
        if (hurt && saturationLevel > 0.0F && foodLevel >= 20) {
            if (++tickTimer < 10) return;
            float spent = Math.min(saturationLevel, 6.0F);
            player.heal(spent / 6.0F);
            addExhaustion(spent);
            tickTimer = 0;
        } else if (hurt && foodLevel >= 18) {
            if (++tickTimer < 80) return;
            player.heal(1.0F);
            addExhaustion(6.0F);
            tickTimer = 0;
        } else if (foodLevel <= 0) {
            if (++tickTimer < 80) return;
            net.minecraft.world.Difficulty difficulty = level.getDifficulty();
            if (player.getHealth() > 10.0F || difficulty == net.minecraft.world.Difficulty.HARD
                    || player.getHealth() > 1.0F && difficulty == net.minecraft.world.Difficulty.NORMAL) {
                player.hurtServer(level, player.damageSources().starve(), 1.0F);
            }
            tickTimer = 0;
        } else {
            tickTimer = 0;
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public void addAdditionalSaveData(ValueOutput output) {
        output.putInt("foodLevel", foodLevel);
        output.putFloat("foodSaturationLevel", saturationLevel);
        output.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public void readAdditionalSaveData(ValueInput input) {
        foodLevel = input.getIntOr("foodLevel", 20);
        saturationLevel = input.getFloatOr("foodSaturationLevel", 5.0F);
        exhaustionLevel = input.getFloatOr("foodExhaustionLevel", 0.0F);
    }
}
