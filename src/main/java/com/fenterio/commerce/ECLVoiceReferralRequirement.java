package com.fenterio.commerce;

/**
 * Whether a tender needs a voice referral before it can be approved.
 */
public enum ECLVoiceReferralRequirement {
    REQUIRED,
    NOT_REQUIRED
}
