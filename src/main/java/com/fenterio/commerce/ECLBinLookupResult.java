/*
 * Holds a single flag, whether the card is an HSA card, which defaults to false.
 */
package com.fenterio.commerce;

public class ECLBinLookupResult {

    private boolean hsaCard;

    public boolean isHsaCard() {
        return hsaCard;
    }

    public void setHsaCard(boolean hsaCard) {
        this.hsaCard = hsaCard;
    }
}
