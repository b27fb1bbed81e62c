package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;
import java.util.Map;

/**
 * Adds terminal provisioning and sub-account retrieval to an account. Both operations report their
 * result only through the listener that is passed in. Provisioning attributes are raw byte arrays
 * keyed by ECLCommerceAttributeName. The SSID and password keys apply only when the device
 * connects over WiFi.
 */
@CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
public interface ECLUnifiedGatewayAccountInterface extends ECLAccountInterface {

    /**
     * Provision terminal path. Resulting content includes a communication token.
     *
     * The following keys, based on selected device and account, may be required
     * exclusively when using WiFi as the device connection type:
     *
     *  ECLCommerceAttributeName.COMMUNICATION_SSID
     *  ECLCommerceAttributeName.COMMUNICATION_PASSWORD
     *
     * The method of fetching the values for those keys, if such keys are required and available is provided by:
     *
     *   creationKeysValue(Property).valueForKey(ECLCommerceAttributeName)
     *
     * with the exception of the value for ECLCommerceAttributeName.CallbackUrl
     * is provided by:
     *
     *   callbackUrl Property
     *
     * The general scheme for specifying the key-values path is:
     *
     *  'signature' request scheme from the server for the provision request to be composed from this client:
     *
     *    Map @"signature" value map that has:
     *      { ECLCommerceAttributeName.ECLAccountGatewayId, ECPAccountGatewayId }
     *      { ECLCommerceAttributeName.ECLAccountDeviceId, Serial number of terminal user selects }
     *      { ECLCommerceAttributeName.KeyAlias, 'alias' that the server passed up when terminal was selected }
     *
     * @param attributes The attributes that compose the request signature that server understands.
     * @param provisioningResultListener Listener that is called with the result.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    public void provisionTerminal(final Map<ECLCommerceAttributeName, byte[]> attributes,
            final ECLGeneralOperationWithReturnPayloadListener<ECLTerminalProvisioningResult> provisioningResultListener);

    /**
     * This method retrieves information about the list of available sub account profiles.
     *
     * @param retrieveListener Listener to receive the result.
     */
    @CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
    public void retrieveSubAccounts(final ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> retrieveListener);

}
