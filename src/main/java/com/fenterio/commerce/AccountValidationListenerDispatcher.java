/*
 * Wraps an account validation listener so that both of its callbacks run later on the given
 * dispatch queue instead of on the caller's thread.
 */
package com.fenterio.commerce;

class AccountValidationListenerDispatcher implements ECLAccountValidationListener {
    private ECLDispatcher queue;
    private ECLAccountValidationListener listener;

    AccountValidationListenerDispatcher(ECLAccountValidationListener theListener, ECLDispatcher theQueue) {
        listener = theListener;
        queue = theQueue;
    }

    @Override
    public void accountDidValidate(final ECLAccountInterface account) {
        // The null check runs inside the posted task, so a null listener turns the callback into a
        // no-op, while a null queue would throw here.
        queue.postRunnable(() -> {
            if (listener != null) {
                listener.accountDidValidate(account);
            }
        });
    }

    @Override
    public void accountDidFailToValidate(final ECLAccountInterface account, final ECCError error) {
        queue.postRunnable(() -> {
            if (listener != null) {
                listener.accountDidFailToValidate(account, error);
            }
        });
    }

}
