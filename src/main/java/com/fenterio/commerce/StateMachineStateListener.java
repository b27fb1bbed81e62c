/*
 * Callbacks a state machine invokes as a step starts, completes, is already reached, runs, reports
 * progress or fails.
 */
package com.fenterio.commerce;

public abstract class StateMachineStateListener {

    public abstract void started();
    public abstract void completed();
    public abstract void alreadyThere();
    public abstract void inProgress();
    public abstract void failed(ECCError error);
    public abstract void progress(ECLTransactionProgress transactionProgress);

}
