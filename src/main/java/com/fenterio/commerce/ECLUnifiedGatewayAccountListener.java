package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Delegate that provides Unified Gateway service account configuration
 * and is used asynchronously.
 *
 * Notes:
 * - The methods are called as needed.
 * - It is the responsibility of the implementor to not prolong and hog the
 *   thread running it at any point.
 *
 * SENSITIVE DATA
 * --------------
 * This class returns instances of data that is in the
 * form of ECCSensitiveDataInterface so we can encrypt data.
 * Be advised that even though you can keep instances of this
 * type for a while, keep them encrypted. There is no guarantee
 * that the data will remain in memory between invocations of the
 * methods in this class.
 *
 * It is better to grab the data as needed than having access
 * 24/7 for as little as a minute during the lifetime of the
 * executable.
 */
@CsdkApiChange(version = "6.5.0", type = ECLApiChangeType.Add)
public interface ECLUnifiedGatewayAccountListener extends ECLAccountListener {

    /**
     * Gets the user ID credential.
     *
     * @param accountService Ignore.
     *
     * @return A user ID instance.
     */
    public ECCSensitiveDataInterface getUserId(ECLAccountInterface accountService);

    /**
     * Gets the password credential.
     *
     * @param accountService Ignore.
     *
     * @return A password instance.
     */
    public ECCSensitiveDataInterface getPassword(ECLAccountInterface accountService);

    /**
     *
     * @param service the Account service object.
     * @return Use in the Revision request the Terminal serial number to make the method parameter value not nil.
     *
     * May return nil and the implementer is allowed to return
     * an invalid instance until it obtains a value.
     */
    public ECCSensitiveDataInterface getSelectedTerminalId(ECLAccountInterface service);

    /**
     *
     * @param service the Account service object.
     * @return Use in the Revision request the SubAccount SAF Id to make the method parameter value not nill.
     *
     * May return nil and the implementer is allowed to return
     * an invalid instance until it obtains a value.
     */
    public ECCSensitiveDataInterface getSelectedAccountId(ECLAccountInterface service);

    /**
     *
     * @param service The Account service object.
     *
     * @return Use in the Sale request the Processor Account Id to make the method parameter value to not be nill.
     *
     * May return nil and the implementer is allowed to return
     * an invalid instance until it obtains a value.
     */
    public ECCSensitiveDataInterface getProcessorAccountId(ECLAccountInterface service);

    /**
     * Tells the name of the application vendor using the services of this framework.
     *
     * @param service The Account service object.
     *
     * @return Vendor name or nil.
     */
    public ECCSensitiveDataInterface getVendorAppName(ECLAccountInterface service);

    /**
     * Tells the version of the application vendor using the services of this framework.
     *
     * Format name follows Fenterio product naming specification. Ex 1.5.0.
     *
     * @param service The Account service object.
     *
     * @return Version of current product to be used with the anvance work flow of the Unified Gateway gateways.
     */
    public ECCSensitiveDataInterface getVendorAppVersion(ECLAccountInterface service);
}
