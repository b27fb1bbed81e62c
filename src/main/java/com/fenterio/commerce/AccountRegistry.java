package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the accounts that were created and the listeners attached to them. The bridge
 * maintenance system reports credential validation for the most recently registered account.
 */
public class AccountRegistry {
    private static final AccountRegistry INSTANCE = new AccountRegistry();

    private final List<Registration> registrations = new ArrayList<>();

    private AccountRegistry() {
    }

    public static AccountRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the account, or returns its registration when it is already registered, so the
     * account keeps one registration and moves to the end as the most recent one.
     */
    public synchronized Registration register(ECLAccountInterface account) {
        for (Registration registration : registrations) {
            if (registration.account == account) {
                registrations.remove(registration);
                registrations.add(registration);
                return registration;
            }
        }
        Registration registration = new Registration(account);
        registrations.add(registration);
        return registration;
    }

    /**
     * @return the most recently registered account, or null when none is registered
     */
    synchronized ECLAccountInterface getCurrentAccount() {
        return registrations.isEmpty() ? null : registrations.get(registrations.size() - 1).account;
    }

    /**
     * One account and its listeners. A listener is held once however often it is added.
     */
    public static class Registration {
        private final ECLAccountInterface account;
        private final Set<ECLAccountListener> listeners = new LinkedHashSet<>();

        private Registration(ECLAccountInterface account) {
            this.account = account;
        }

        /**
         * Replaces all listeners with this one; null leaves none.
         */
        public synchronized void setAccountListener(ECLAccountListener listener) {
            listeners.clear();
            addListener(listener);
        }

        /**
         * Adds the listener; null is ignored.
         */
        public synchronized void addListener(ECLAccountListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }
}
