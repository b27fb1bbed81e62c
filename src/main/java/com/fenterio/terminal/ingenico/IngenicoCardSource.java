/*
 * Turns the one-character card source code into an enum constant, answers whether a source means
 * chip contact, contactless or EMV, and converts it to the commerce-side ECLCardEntryType. The
 * lookup map is filled from every constant's own id when the class loads and is then given one
 * extra lowercase alias, so "Q" and "q" both resolve, but to different constants.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardEntryType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardSource {
    UNSET("0"),
    UNKNOWN("-1"),
    MSD_PROXIMITY("C"),
    MANUAL_ENTRY("H"),
    SWIPE("M"),
    SWIPE2("?"),
    CHIP_CONTACT("S"),
    CHIP_PROXIMITY("E"),
    QUICK_CHIP_CONTACT("Q"),
    MOBILE("m"),
    MSR_OR_SCR_ON_COMBO_READER("Z");

    private final String id;
    private static final Map<String, IngenicoCardSource> cardSourceById = new HashMap<String, IngenicoCardSource>();

    static {
        // Keys are case-sensitive: "m" maps to MOBILE while "M" maps to SWIPE, and the extra "q"
        // alias added after this loop maps to CHIP_PROXIMITY, not QUICK_CHIP_CONTACT.
        for(IngenicoCardSource source : EnumSet.allOf(IngenicoCardSource.class)) {
            cardSourceById.put(source.getId(), source);
        }
        
        // case sensitive - adding a lower case option
        cardSourceById.put("q", CHIP_PROXIMITY);
    }

    IngenicoCardSource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlisted or null ids return UNKNOWN, while "0" returns UNSET, which is a separate constant
     * from UNKNOWN.
     */
    public static IngenicoCardSource getCardSourceById(String id) {
        if (cardSourceById.containsKey(id)) {
            return cardSourceById.get(id);
        }
        return IngenicoCardSource.UNKNOWN;
    }

    /**
     * Counts QUICK_CHIP_CONTACT as EMV through isChipContact, but MSD_PROXIMITY is not EMV even
     * though isContactless accepts it.
     */
    public static boolean indicatesEmv(IngenicoCardSource cardSource) {
        return isChipContact(cardSource) || isChipProximity(cardSource);
    }

    public static boolean isChipContact(IngenicoCardSource cardSource) {
        return cardSource == IngenicoCardSource.CHIP_CONTACT || cardSource == IngenicoCardSource.QUICK_CHIP_CONTACT;
    }

    public static boolean isContactless(IngenicoCardSource cardSource) {
        return cardSource == IngenicoCardSource.CHIP_PROXIMITY || cardSource == IngenicoCardSource.MSD_PROXIMITY;
    }

    public static boolean isChipProximity(IngenicoCardSource cardSource) {
        return cardSource == IngenicoCardSource.CHIP_PROXIMITY;
    }

    public static boolean isQuickChip(IngenicoCardSource cardSource) {
        return cardSource == IngenicoCardSource.QUICK_CHIP_CONTACT;
    }


    /**
     * A null source throws NullPointerException at the switch. MSR_OR_SCR_ON_COMBO_READER maps to
     * UNKNOWN, and both swipe codes "M" and "?" become SWIPE.
     */
    public static ECLCardEntryType toECLCardEntryType(IngenicoCardSource cardSource) {
        switch (cardSource) {
            case UNSET:
                return ECLCardEntryType.UNSET;
            case UNKNOWN:
            case MSR_OR_SCR_ON_COMBO_READER:
                return ECLCardEntryType.UNKNOWN;
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case SWIPE:
            case SWIPE2:
                return ECLCardEntryType.SWIPE;
            case CHIP_CONTACT:
            case QUICK_CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            default:
                return ECLCardEntryType.UNKNOWN;
        }
    }
}
