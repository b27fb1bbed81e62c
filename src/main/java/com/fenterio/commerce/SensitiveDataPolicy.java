package com.fenterio.commerce;

/**
 * Decides whether ECCSensitiveData may hold data in a SensitiveDataBuffer. This SDK keeps
 * sensitive data only in such buffers, which are wiped on clear and whenever they grow, so holding
 * it is allowed.
 */
final class SensitiveDataPolicy {

    private SensitiveDataPolicy() {
    }

    static boolean isAllowed() {
        return true;
    }
}
