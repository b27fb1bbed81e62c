package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.EnumSet;
import java.util.List;

/**
 * Turns the operations a device reports into percent reports, and fills the time between them with
 * timed ticks.
 */
public class UpdateProgressTracker {

    private final IngenicoRbaWrapper wrapper;
    private final RBAUpdateUtil updateUtil;
    private final List<ProgressStep> steps;
    private int currentIndex = -1;
    private ProgressTimer progressTimer;

    public UpdateProgressTracker(IngenicoRbaWrapper wrapper, RBAUpdateUtil updateUtil, EnumSet<UpdateType> updateTypes,
                           int numConfigUpdates) {
        this.wrapper = wrapper;
        this.updateUtil = updateUtil;
        // Build & sample for percent progression
        final List<ECLCardReaderUpdateOperation> updateOperations = updateUtil.buildOperations(updateTypes,
                numConfigUpdates);
        steps = ProgressStepBuilder.buildProgressSteps(updateOperations, updateUtil);
    }

    /**
     * Reports on progress based on a desired ECLCardReaderUpdateOperation and begins
     * time estimated progression towards the next ECLCardReaderUpdateOperation.
     *
     * @param updateOperation ECLCardReaderUpdateOperation desired
     */

    public void advance(ECLCardReaderUpdateOperation updateOperation) {
        // Check list of update operations for matching command
        ProgressStep currentStep = null;
        // Searches forward only from the last match, so repeated operations such as configuration
        // pairs match in order. An operation that was already passed or is not in the list is
        // ignored.
        for (int i = currentIndex + 1; i < steps.size(); i++) {
            ProgressStep step = steps.get(i);
            if (step.getOperation() == updateOperation) {
                currentStep = step;
                currentIndex = i;
                break;
            }
        }
        if (currentStep == null) {
            return;
        }

        // Call at least once to indicate entering a new phase, even if the progress hasn't advanced since the previous
        // update.
        if (progressTimer != null) {
            // Stops the previous timer first, so its ticks cannot arrive after this step's
            // percent.
            progressTimer.stopTimer();
        }

        reportProgress(currentStep.getPercent(), currentStep.getOperation());

        final int nextStepIndex = currentIndex + 1;
        // No timer is started after the last step.
        if (nextStepIndex < steps.size()) {
            progressTimer = createTimer(currentStep, steps.get(nextStepIndex));
        }
    }

    /**
     * This is package-private so ProgressTimer can report its ticks through it.
     */
    void reportProgress(final int percentProgress, final ECLCardReaderUpdateOperation updateOperation) {
        wrapper.notifyDeviceUpdateProgress(percentProgress, updateOperation);
    }

    private ProgressTimer createTimer(final ProgressStep currentStep, final ProgressStep nextStep) {
        final int progressAtStart = currentStep.getPercent();
        final int progressAtEnd = nextStep.getPercent();
        // The timer spreads this step's estimated time across the gap up to the next step's
        // percent.
        final int updateTime = ProgressStepBuilder.estimateStepTime(currentStep.getOperation(),
                updateUtil);
        return new ProgressTimer(this, currentStep.getOperation(), progressAtStart, progressAtEnd, updateTime);
    }
}
