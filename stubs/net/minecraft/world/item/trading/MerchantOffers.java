// Stand-in for Minecraft's class MerchantOffers: a merchant's list of offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Collection;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    public MerchantOffers(Collection<MerchantOffer> offers) {
        super(offers);
    }

    public MerchantOffers copy() {
        MerchantOffers out = new MerchantOffers();
        for (MerchantOffer o : this) out.add(o.copy());
        return out;
    }
}
