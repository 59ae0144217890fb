package com.rallavel.unityplugin;

/**
 * A reward earned from an ad, as it is reported to the game.
 */
public class AdReward {
    private final String type;
    private final int amount;

    public AdReward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
