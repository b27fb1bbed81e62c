/*
 * One callback for each kind of device response, plus a generic handle(Response).
 * ResponseProcessor passes its current handler into Response.handle on its single processing
 * thread, so for a given processor these calls run one at a time. A processor built with the
 * no-argument constructor passes null until setResponseHandler is called.
 */
package com.fenterio.terminal.ingenico;

public interface ResponseHandler {
    void handleOffline(OfflineResponse offlineResponse);
    void handleCardRead(CardReadResponse cardReadResponse);
    void handleCardStatus(CardStatusResponse cardStatusResponse);
    void handleDiscoverDevices(DiscoverDevicesResponse response);
    void handleHardReset(HardResetResponse response);
    void handleAmount(AmountResponse response);
    void handleSignature(SignatureResponse signatureResponse);
    void handleAlphaNumericInput(AlphaNumericInputResponse response);
    void handleFormEntry(FormEntryResponse response);
    void handlePinEntry(PinEntryResponse response);
    void handleEmvInitiation(EmvInitiationResponse response);
    void handleEmvStatus(EmvStatusResponse emvStatusResponse);
    void handleEmvPreparation(EmvPreparationResponse emvPreparationResponse);
    void handleEmvAuthorizationRequest(EmvAuthorizationRequestResponse emvAuthorizationRequestResponse);
    void handleEmvAuthorization(EmvAuthorizationResponse emvAuthorizationResponse);
    void handleEmvAuthorizationConfirmation(EmvAuthorizationConfirmationResponse response);
    void handleEmvTerminate(EmvTerminateResponse response);
    void handleEmvTerminalCapabilities(EmvTerminalCapabilitiesResponse response);
    void handleEmvExtApplicationSelectionRequest(EmvExtApplicationSelectionRequestResponse response);
    void handleAuthorization(AuthorizationResponse authorizationResponse);
    void handleFileWrite(FileWriteResponse fileWriteResponse);
    void handle(Response response);
    void handleMenuResponse(MenuResponse menuResponse);
    void handleManualCardEntry(ManualCardEntryResponse manualCardEntryResponse);
    void handleUpdateFormElement(UpdateFormElementResponse response);
}
