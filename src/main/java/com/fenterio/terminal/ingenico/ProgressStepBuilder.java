package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;

import java.util.ArrayList;
import java.util.List;

public class ProgressStepBuilder {

    // Growth scale constants
    private static final int progressSteps = 5; // Percent advanced per progress step
    /**
     * 100 / 5 = 20 steps.
     */
    private static final int progressScale = 100 / progressSteps; // Number of progress steps in a full update

    /**
     * Builds a list of percent progress values with associated steps of the ECLCardReaderUpdateOperation
     *
     * @param updateOperations List<ECLCardReaderUpdateOperation> update operations in estimated order
     * @return List<ProgressStep> percents with associated operation
     */

    public static List<ProgressStep> buildProgressSteps(List<ECLCardReaderUpdateOperation> updateOperations,
                                                        RBAUpdateUtil updateUtil) {
        List<Integer> estimatedTimePerStep = new ArrayList<>();
        int expectedTotalUpdateTime = 0;
        for (ECLCardReaderUpdateOperation updateOperation : updateOperations) {
            final int expectedTimeForThisStep = estimateStepTime(updateOperation, updateUtil);
            estimatedTimePerStep.add(expectedTimeForThisStep);
            expectedTotalUpdateTime += expectedTimeForThisStep;
        }
        // Pair each operation with its estimated percent complete at the start of that operation
        int timeSoFar = 0;
        List<ProgressStep> estimatedProgress = new ArrayList<>();
        for (int i = 0; i < updateOperations.size(); i++) {
            // If every estimate is 0, each step reports 100 percent.
            if (expectedTotalUpdateTime > 0) {
                estimatedProgress.add(new ProgressStep(updateOperations.get(i),
                        progressScale * timeSoFar / expectedTotalUpdateTime * progressSteps));
                // The percent marks the start of a step, so the first step is 0 and the last
                // step's own time never raises any percent.
                timeSoFar += estimatedTimePerStep.get(i);
            } else {
                estimatedProgress.add(new ProgressStep(updateOperations.get(i), 100));
            }
        }
        // Return ordered mapping of percent complete to associated steps
        return estimatedProgress;
    }

    /**
     * Given the desired ECLCardReaderUpdateOperation returns the expected timeout for that operation
     * The purpose of this is so that we can try to maintain some forward progress at any point in a given step
     * to improve user experience.
     *
     * @param operation Desired operation
     * @return Timeout amount for the operation
     */
    public static int estimateStepTime(final ECLCardReaderUpdateOperation operation,
                                       final RBAUpdateUtil updateUtil) {
        // Any operation not listed here weighs 0 and reaches its percent with no timed ticks.
        switch (operation) {
            case STARTING_FIRMWARE_UPDATE:
                return updateUtil.getActivationTimeout();
            case WRITING_FIRMWARE_FILE:
                return updateUtil.getWriteFileTimeout();
            case ACTIVATING_FIRMWARE_FILE:
                return updateUtil.getRebootTimeout();
            case APPLYING_FIRMWARE_UPDATE:
                return updateUtil.getApplyUpdateTimeout();
            case WRITING_FIRMWARE_PATCH:
            case UPDATING_CONFIGURATION:
                return updateUtil.getConfigTimeout();
            case APPLYING_FIRMWARE_PATCH:
            case APPLYING_CONFIGURATION_UPDATE:
                return updateUtil.getPatchApplyTimeout();
            default:
                return 0;
        }
    }
}
