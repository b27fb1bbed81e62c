/*
 * Translates a POS entry mode into the smaller E4 entry-mode set, and infers card presence from an
 * entry mode. The two static methods share no state and do not call each other. The caller's
 * card-presence flag only matters when the mode is MANUAL_ENTRY_PRESENCE_UNKNOWN. For that mode,
 * the result of determineCardPresenceFromEntryMode is UNKNOWN, so passing it into the converter
 * gives the card-not-present value.
 */
package com.fenterio.commerce.datatype;

/**
 * A utility class for working with {@link ECLPosEntryMode} and related.
 */
public class ECLPosEntryModeUtil {

    /**
     * Translate an {@link ECLPosEntryMode} value to {@link ECLPosEntryModeE4} value.
     *
     * @param posEntryMode    The POS Entry Mode value
     * @param isCardPresent   IndicatorValue representing Card Presence - ONLY used if POS Entry Mode Value is
     *                        {@link ECLPosEntryMode#MANUAL_ENTRY_PRESENCE_UNKNOWN}
     *
     * @return The translated value, if there is a translation, else null.
     */
    public static ECLPosEntryModeE4 convertCardPosEntryModeToE4(ECLPosEntryMode posEntryMode, ECLTriState isCardPresent) {

        // This stays null when posEntryMode is null or falls to the default branch, so callers
        // must handle a null result.
        ECLPosEntryModeE4 posEntryModeE4 = null;

        // The null check is needed because switching on a null enum reference throws
        // NullPointerException.
        if (null != posEntryMode) switch (posEntryMode) {

            case NO_MATCH: {
                posEntryModeE4 = ECLPosEntryModeE4.NO_MATCH;
            }
            break;

            case MANUAL_ENTRY_CARD_PRESENT: {
                posEntryModeE4 = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT;
            }
            break;

            case SWIPED: {
                posEntryModeE4 = ECLPosEntryModeE4.SWIPED;
            }
            break;

            // Both swipe variants collapse into the single E4 SWIPED value.
            case SWIPED_ALL_TRACKS: {
                posEntryModeE4 = ECLPosEntryModeE4.SWIPED;
            }
            break;

            // BAR_CODE, OCR and ECOMMERCE map explicitly to NO_MATCH, which differs from the
            // default branch, where the result stays null.
            case BAR_CODE: {
                posEntryModeE4 = ECLPosEntryModeE4.NO_MATCH;
            }
            break;

            case OCR: {
                posEntryModeE4 = ECLPosEntryModeE4.NO_MATCH;
            }
            break;

            case EMV_CHIP_WITH_CVV_OR_ICVV: {
                posEntryModeE4 = ECLPosEntryModeE4.EMV_CHIP_WITH_CVV_OR_ICVV;
            }
            break;

            case EMV_CHIP_PROXIMITY: {
                posEntryModeE4 = ECLPosEntryModeE4.EMV_CHIP_PROXIMITY;
            }
            break;

            case MANUAL_ENTRY_CARD_NOT_PRESENT: {
                posEntryModeE4 = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;
            }
            break;

            case EMV_CHIP_MSR_FALLBACK: {
                posEntryModeE4 = ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK;
            }
            break;

            case ECOMMERCE: {
                posEntryModeE4 = ECLPosEntryModeE4.NO_MATCH;
            }
            break;

            case MSD_PROXIMITY: {
                posEntryModeE4 = ECLPosEntryModeE4.MSD_PROXIMITY;
            }
            break;

            case EMV_CHIP_WITH_NO_CVV_OR_ICVV: {
                posEntryModeE4 = ECLPosEntryModeE4.EMV_CHIP_WITH_NO_CVV_OR_ICVV;
            }
            break;

            // A contactless read that fell back to the chip is reported as a chip read with CVV or
            // iCVV.
            case EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP: {
                posEntryModeE4 = ECLPosEntryModeE4.EMV_CHIP_WITH_CVV_OR_ICVV;
            }
            break;

            case MANUAL_ENTRY_PRESENCE_UNKNOWN: {
                // Only an exact YES yields card present. NO, UNKNOWN and a null flag all give
                // MANUAL_ENTRY_CARD_NOT_PRESENT; for example, passing UNKNOWN returns the
                // not-present value.
                posEntryModeE4 = (ECLTriState.YES == isCardPresent)
                        ? ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT
                        : ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;
            }
            break;

            default: break;
        }

        return posEntryModeE4;
    }

    /**
     * Determine the presence of a card using its entry mode.
     *
     * @param posEntryMode    The POS Entry mode of the transaction
     *
     * @return ECLTriState containing whether the card was present, not present or unknown
     */
    public static ECLTriState determineCardPresenceFromEntryMode(ECLPosEntryMode posEntryMode) {

        // UNKNOWN is the starting value, so UNSET, UNKNOWN and NO_MATCH keep it by breaking at
        // once.
        ECLTriState isCardPresent = ECLTriState.UNKNOWN;

        // Unlike the converter above, this method has no null guard, so a null posEntryMode throws
        // NullPointerException here.
        switch(posEntryMode) {
            case UNSET:
            case UNKNOWN:
            case NO_MATCH: break;
            case MANUAL_ENTRY_CARD_PRESENT:
                isCardPresent = ECLTriState.YES;
                break;
            case SWIPED:
                isCardPresent = ECLTriState.YES;
                break;
            case SWIPED_ALL_TRACKS:
                isCardPresent = ECLTriState.YES;
                break;
            // Bar code, OCR and e-commerce entry do not show whether a card was physically there,
            // so they report UNKNOWN.
            case BAR_CODE:
                isCardPresent = ECLTriState.UNKNOWN;
                break;
            case OCR:
                isCardPresent = ECLTriState.UNKNOWN;
                break;
            case EMV_CHIP_WITH_CVV_OR_ICVV:
                isCardPresent = ECLTriState.YES;
                break;
            case EMV_CHIP_PROXIMITY:
                isCardPresent = ECLTriState.YES;
                break;
            case MANUAL_ENTRY_CARD_NOT_PRESENT:
                isCardPresent = ECLTriState.NO;
                break;
            case EMV_CHIP_MSR_FALLBACK:
                isCardPresent = ECLTriState.YES;
                break;
            case ECOMMERCE:
                isCardPresent = ECLTriState.UNKNOWN;
                break;
            case MSD_PROXIMITY:
                isCardPresent = ECLTriState.YES;
                break;
            case EMV_CHIP_WITH_NO_CVV_OR_ICVV:
            case EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP:
                isCardPresent = ECLTriState.YES;
                break;
            // This stays UNKNOWN, and the converter treats a non-YES flag as card not present.
            case MANUAL_ENTRY_PRESENCE_UNKNOWN:
                isCardPresent = ECLTriState.UNKNOWN;
                break;
            // Any constant not listed above also reports UNKNOWN.
            default:
                isCardPresent = ECLTriState.UNKNOWN;
                break;
        }

        return isCardPresent;

    }

}
