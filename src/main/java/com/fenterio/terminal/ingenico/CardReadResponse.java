/*
 * Builds a card-read result from the RBA SDK parameters at construction time. The constructor
 * first checks a session key parameter: "A" marks a button press, "C" a cancel on the device, and
 * any other value, null or empty reads the exit type parameter instead. Exit statuses in the fixed
 * list then read the card source, while a button press reads a key code from the track 1
 * parameter. Card data is built on the first getCardData call and cached. handle passes the
 * response to handleCardRead, then calls dispatch.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.fenterio.terminal.ingenico.operation.DisplayPromptResolver;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.Arrays;

public class CardReadResponse extends ResponseBase {
    /**
     * Exit statuses after which the reported card source is read; statuses not listed keep
     * UNKNOWN, or null after a button press that is not later turned into a cancel.
     */
    private static final IngenicoCardReadExitStatus[] cardReadExitStatuses = new IngenicoCardReadExitStatus[] {
            IngenicoCardReadExitStatus.SUCCESS,
            IngenicoCardReadExitStatus.SUCCESS_AXIUM,
            IngenicoCardReadExitStatus.BAD_READ,
            IngenicoCardReadExitStatus.CARD_FLOOR_LIMIT_EXCEEDED,
            IngenicoCardReadExitStatus.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED,
            IngenicoCardReadExitStatus.ENCRYPTION_FAILED,
            IngenicoCardReadExitStatus.CARD_DECLINED,
            IngenicoCardReadExitStatus.AMOUNT_NOT_SET,
            IngenicoCardReadExitStatus.CONTACTLESS_CARD_COLLISION,
            IngenicoCardReadExitStatus.INTERFACE_SWITCH_REQUESTED,
            IngenicoCardReadExitStatus.CANCELLED_ON_DEVICE,
            IngenicoCardReadExitStatus.NO_AID_MATCH};

    private IngenicoCardSource cardSource;
    private IngenicoCardData cardData;
    private IngenicoCardReadExitStatus exitStatus;
    private boolean keyPressed = false;
    private final String buttonCode;

    public CardReadResponse(MESSAGE_ID messageId) {
        super(messageId);
        IngenicoParameterReader parameterHelper = new IngenicoParameterReader();

        buttonCode = RbaOperationRouter.INSTANCE.getStringParam(
                DisplayPromptResolver.instance.getSessionKeyParameterId());
        // Both checks ignore case, so "a" and "c" match as well.
        if(!ECLStringUtil.isNullOrEmpty(buttonCode, true) && buttonCode.compareToIgnoreCase("A") == 0){
            exitStatus = IngenicoCardReadExitStatus.BUTTON_PRESSED;
        }else if(!ECLStringUtil.isNullOrEmpty(buttonCode, true) && buttonCode.compareToIgnoreCase("C") == 0){
            exitStatus = IngenicoCardReadExitStatus.CANCELLED_ON_DEVICE;
            cardSource = IngenicoCardSource.UNKNOWN;
        }else{
            // Reached for a session key that is neither "A" nor "C", including a null or empty
            // one.
            String exitStatusId = RbaOperationRouter.INSTANCE.getStringParam(PARAMETER_ID.P23_RES_EXIT_TYPE);
            exitStatus = IngenicoCardReadExitStatus.getExitStatusById(exitStatusId);
            cardSource = IngenicoCardSource.UNKNOWN;
        }

        // CANCELLED_ON_DEVICE is in the list, so after a "C" session key the UNKNOWN source set
        // above is replaced by the reported source. For example, an exit type mapped to
        // CARD_DECLINED also lands here and gets its real source.
        if(Arrays.asList(cardReadExitStatuses).contains(this.exitStatus)){
            String cardSourceString = parameterHelper.getParameter(PARAMETER_ID.P23_RES_CARD_SOURCE);
            cardSource = IngenicoCardSource.getCardSourceById(cardSourceString);
        }
        else if(exitStatus == IngenicoCardReadExitStatus.BUTTON_PRESSED){
            String keyCode = parameterHelper.getParameter(PARAMETER_ID.P23_RES_TRACK1);
            // Unlike the session key check, these comparisons are case-sensitive and call
            // compareTo on a constant with keyCode, so they expect a non-null key code. "L" or "A"
            // sets keyPressed; any other code except "C" leaves BUTTON_PRESSED with keyPressed
            // false.
            if("L".compareTo(keyCode) == 0 || "A".compareTo(keyCode) == 0){
                keyPressed = true;
            }
            else if("C".compareTo(keyCode) == 0){
                exitStatus = IngenicoCardReadExitStatus.CANCELLED_ON_DEVICE;
                cardSource = IngenicoCardSource.UNKNOWN;
            }
        }
    }

    public IngenicoCardReadExitStatus getExitStatus() {
        return exitStatus;
    }

    public boolean isKeyPressed() {
        return keyPressed;
    }

    /**
     * Builds the card data on the first call with the wrapper passed then; later calls return the
     * cached object and ignore their wrapper. synchronized so that concurrent first calls build it
     * only once.
     */
    public synchronized IngenicoCardData getCardData(IngenicoRbaWrapper theWrapper) {
        if(cardData == null) {
            IngenicoCardDataMapper ingenicoCardDataFactory = new IngenicoCardDataMapper();
            cardData = ingenicoCardDataFactory.buildCardData(theWrapper, cardSource);
        }
        return cardData;
    }

    public IngenicoCardSource getCardSource(){
        return cardSource;
    }

    @Override
    public void handle(ResponseHandler handler) {
        handler.handleCardRead(this);
        dispatch();
    }
}
