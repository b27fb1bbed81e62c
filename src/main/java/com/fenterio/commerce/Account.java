package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a single Fenterio Commerce Account. This class manages the end-to-end flow of a transactions, beginning with device discovery, transaction processing, authentication, and completion of the transaction.
 * 
 * This is an abstract class. In order to create an instance of an Account, use one of the commerce factories.
 *
 * @param <TransactionProcessor> The type of related TransactionProcessor for this Account.
 */
public abstract class Account<TransactionProcessor extends ECLTransactionProcessorInterface> implements ECLAccountInterface
{
    // ________________________________________________________________________
    protected ECLDispatcher                                   callbackQueue;
    
    protected ECLAccountListener                              accountListener;
    protected TransactionProcessor                            transactionProcessor;
    protected ECLReceiptProcessorInterface                    receiptProcessor;
    protected ECLHistorianInterface                           historian;

    protected Devices<ECLCardReaderInterface>                 cardReaders;
    protected Devices<ECLPrinterInterface>                    printers;
    protected ECLUpdateKeysListener                           updateKeysListener;
    protected ECLTerminalConfiguration                        terminalConfiguration;
    protected ECLTerminalConfiguration                        overriddenTerminalConfiguration;
    protected Devices<ECLCheckReaderInterface>                checkReaders;
    
    protected String                                          laneNumber;
    
    protected boolean                                         requiresCredentialValidation;
    private final Object                                      searchLock = new Object();
    
    private static final Logger                               logger = 
           LoggerFactory.getLogger(Account.class);
    
    /** Our reference to the singleton CommerceLogger */
    private static final CommerceLogger commerceLogger = 
           CommerceLogger.getLogger(logger, Account.class.getName());

    // ________________________________________________________________________
    // INITIALIZERS
    // ________________________________________________________________________
    //region Initializers

    protected Account(ECLAccountListener accountListenerParam, ECLDispatcher callbackQueue, boolean creatingDevices)
    {
        // With creatingDevices false, cardReaders, printers and checkReaders stay null. Only
        // pushTerminalConfigurationToReaders checks for that, so such an instance must not use
        // findDevices, the device getters or the card reader listener setters.
        this.callbackQueue = callbackQueue;
        this.accountListener = accountListenerParam;
        
        if(creatingDevices)
        {
            // The device-change dispatcher is null when no commerce factories are registered, and
            // the Devices collections are then built with a null second queue.
            ECLDispatcher dispatchQueueForDeviceChanges = ECLCommerce.commerceFactories != null ? ECLCommerce.commerceFactories.getDispatcher() : null;
            
            this.cardReaders    = new Devices<>(callbackQueue, dispatchQueueForDeviceChanges);
            this.printers       = new Devices<>(callbackQueue, dispatchQueueForDeviceChanges);
            this.checkReaders   = new Devices<>(callbackQueue, dispatchQueueForDeviceChanges);
        }
    }

    protected Account(ECLAccountListener accountListenerParam, ECLDispatcher callbackQueue)
    {
        this(accountListenerParam, callbackQueue, true);
    }
    
    //endregion

    // ________________________________________________________________________
    // GENERAL
    // ________________________________________________________________________
    //region General
    
    
    /**
     * Call this method when the associated client enters the foreground to indicate that the client is 
     * about to handle touch events.
     * 
     * The default implementation does nothing.
     * Custom implementations may perform tasks associated with entering the foreground.
     */
    public void appDidBecomeActive()
    {
        // Default Implementation does nothing
    }
    
    /**
     * Call this method when the associated client leaves the foreground to indicate that the client is 
     * no longer handling touch events.
     * 
     * The default implementation does nothing.
     * Custom implementations may perform tasks associated with leaving the foreground.
     */
    public void appWillResignActive()
    {
        // Default Implementation does nothing
    }

    /**
     * Call this at the time that the associated client finishes its own shutdown.
     * 
     * The default implementation does nothing.
     * Custom implementations may perform tasks associated with the finish of the client's shutdown. 
     */
    public void appWillTerminate()
    {
        // Default Implementation does nothing
    }
    
    public ECLAccountListener listener()
    {
        return this.accountListener;
    }
    
    @Override
    public ECLAccountListener getListener()
    {
        return this.accountListener;
    }
    
    /**
     * True only when both the terminal configuration's hash and the credentials' hash are present
     * and equal. Null credentials, a missing terminal configuration or a null terminal hash all
     * give false.
     */
    private boolean matchesTerminalCredentials(AccountCredentials credentials)
    {
        if (credentials == null)
        {
            return false;
        }
        
        if (this.terminalConfiguration == null)
        {
            return false;
        }
        
        String hash = this.terminalConfiguration.getAllCredentialsHash();
        if (hash == null)
        {
            return false;
        }
        
        return hash.equals(credentials.getAllCredentialsHash());
    }

    /**
     * Credentials are restricted only while store-and-forward is authorizing offline. Then a
     * switch is allowed if the store-and-forward account permits it, or if the credentials match
     * the ones the terminal configuration was built from. The base getStoreAndForward returns
     * null, so here this is always true unless a subclass overrides it.
     */
    boolean canChangeCredentials(AccountCredentials credentials)
    {
        ECLStoreAndForwardAccountInterface saf = getStoreAndForward();

        if (saf != null && saf.isAuthorizingOffline())
        {
            return saf.getCanSwitchAccountWhenAuthorizingOffline() ||
                   matchesTerminalCredentials(credentials);
        }

        return true;
    }
    
    /**
     * Validate the account. Validation is expected to complete asynchronously.
     * @param listener an instance of ECLAccountValidationListener. Can be deferred until AccountValidationListenerDispatcher
     */
    public void validateAccount(ECLAccountValidationListener listener)
    {
        // The listener is wrapped before the credentials check so that the failure callback below
        // also arrives on callbackQueue, not on the calling thread.
        listener = new AccountValidationListenerDispatcher(listener, this.callbackQueue);
        
        AccountCredentials credentials = getCredentials();

        if (canChangeCredentials(credentials))
        {
            this.prvValidateAccount(listener, credentials);
        }
        else
        {
            listener.accountDidFailToValidate(this, new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsCannotChange));
        }

    }
    
    
    /**
     * Validate BMS credentials.
     *
     * @param callback an instance of ECLAccountValidationListener. Can be deferred until AccountValidationListenerDispatcher
     */
    public void validateBmsCredentials(ECLAccountValidationListener callback)
    {
        BridgeMaintenanceSystem.getInstance().validateCredentials(callback);
    }
    
    
    /**
     * Retrieve information about the account.
     * @param listener an instance of ECLAccountInformationRetrievalListener. Can be deferred until AccountInformationRetrievalListenerDispatcher<br>
     * @see #retrieveAccountInformationWithUpdate(ECLAccountInformationRetrievalListener)<br>
     * @see #validateAccount(ECLAccountValidationListener)
     */
    public void retrieveAccountInformation(ECLAccountInformationRetrievalListener listener)
    {
        this.dispatchAccountInformationRetrieval(listener, false);
    }
    
    /**
     * Retrieve information about the account with update.
     * @param listener an instance of ECLAccountInformationRetrievalListener. Can be deferred until AccountInformationRetrievalListenerDispatcher<br> 
     * @see #retrieveAccountInformation(ECLAccountInformationRetrievalListener)<br>
     * @see #validateAccount(ECLAccountValidationListener)
     */
    public void retrieveAccountInformationWithUpdate(ECLAccountInformationRetrievalListener listener)
    {
        this.dispatchAccountInformationRetrieval(listener, true);
    }
    
    private void dispatchAccountInformationRetrieval(ECLAccountInformationRetrievalListener listener, boolean forceToUpdate)
    {
        // Wrapped first so that success and failure both reach the caller on callbackQueue.
        listener = new AccountInformationRetrievalListenerDispatcher(listener, this.callbackQueue);
        
        AccountCredentials credentials = getCredentials();
        
        if (canChangeCredentials(credentials))
        {
            // forceToUpdate is the only difference between retrieveAccountInformation (false) and
            // retrieveAccountInformationWithUpdate (true).
            this.prvRetrieveAccountInformation(listener, forceToUpdate, credentials);
        }
        else
        {
            listener.accountInformationRetrievalDidFail(this,  new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsCannotChange));
        }
    }
    
    //endregion
    
    
    /**
     * Returns the EnvironmentInfo from this to the responsible factory in the chain
     * @return ECLEnvironmentInfoInterface instance
     */
    public ECLEnvironmentInfoInterface getEnvironmentInfo()
    {
        return ECLEnvironmentInfo.getEnvironmentInfo(ECLCommerce.commerceFactories);
    }
    

    // ________________________________________________________________________
    // PRIVATES
    // ________________________________________________________________________
    //region Privates
    
    abstract void prvValidateAccount(ECLAccountValidationListener listener, AccountCredentials credentials);
    protected abstract void prvRetrieveAccountInformation(ECLAccountInformationRetrievalListener listener, boolean forceToUpdate, AccountCredentials credentials);
    
    public abstract void propertiesDidChange(ECLAccountValidationListener listener);
    
    ECLDispatcher getCallbackQueue()
    {
        return this.callbackQueue;
    }

    // ________________________________________________________________________
    // GETTERS
    // ________________________________________________________________________
    //region Getters
    
    /**
     * Retrieve the transaction processor for this account. 
     * @return the transaction processor associated with this account
     */
    public ECLTransactionProcessorInterface getTransactionProcessor()
    {
        return this.transactionProcessor;
    }

    /**
     * Returns the receipt processor, or null if there is none.
     * @return the receipt processor associated with this account
     */
    public ECLReceiptProcessorInterface getReceiptProcessor()
    {
        return this.receiptProcessor;
    }

    /**
     * Returns the historian, which stores information for previous transactions. Or null if there is not one
     * @return the historian associated with this account
     */
    public ECLHistorianInterface getHistorian()
    {
        return this.historian;
    }

    /**
     * Returns card readers associated with this instance.
     * @return An instance of an ECLDevicesInterface.
     */
    public ECLDevicesInterface<ECLCardReaderInterface> getCardReaders()
    {
        return this.cardReaders;
    }

    /**
     * Returns printers associated with this instance.
     * @return An instance of an ECLDevicesInterface.
     */
    public ECLDevicesInterface<ECLPrinterInterface> getPrinters()
    {
        return this.printers;
    }

    /**
     * Returns check readers associated with this instance.
     * @return An instance of an ECLDevicesInterface.
     */
    public ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders()
    {
        return this.checkReaders;
    }

    //endregion

    // ________________________________________________________________________
    // HOOK METHODS OVERRIDDEN
    // ________________________________________________________________________
    //region Hook methods overridden

    /**
     * Hook for an UpdateKeys operation on the given card reader.
     * @param theCardReader the card reader the keys belong to
     * @param hostEmvKeyUpdateTime the host EMV key update time
     */
    @Override
    public void updateKeys(ECLCardReaderInterface theCardReader, String hostEmvKeyUpdateTime)
    {
        // This default implementation will do nothing
    }

    
    //region Update Keys Listener
    
    /**
     * Sets the listener for Notifications from the Account when an Update Keys Operation will take place
     * @param theUpdateKeysListener
     */
    public void setUpdateKeysListener(ECLUpdateKeysListener theUpdateKeysListener)
    {
        this.updateKeysListener = theUpdateKeysListener;
    }
    
    //region Device Finder
    
    /**
     * Find and connect to devices.
     * @param listener - receives a callback when a device is seleced. If device selection fails, the error will not be null.
     * @param forceToDisconnect - whether or not any built in devices should be disconnected when found. If false, the search looks for other Bluetooth devices
     * @param timeoutInSeconds the search timeout in seconds
     */
    public ECCError findDevices(final ECLFindDevicesListener listener, boolean forceToDisconnect, final int timeoutInSeconds)
    {
        
        ECLConnectionConfiguration           configInstance   = ECLConnectionConfiguration.getInstance();
        ECLConnectionCriteria                criteria         = configInstance.getConnectionCriteria();
        EnumSet<ECLDeviceType>               enabledTypes     = criteria.getEnabledDeviceTypes();
        
        // Only the device types enabled in the connection criteria are checked. A search still
        // running for a disabled type does not block a new one.
        if(enabledTypes.contains(ECLDeviceType.CARD_READER)  && cardReaders.isSearchInProgress() ||
           enabledTypes.contains(ECLDeviceType.PRINTER)      && printers.isSearchInProgress()    ||
           enabledTypes.contains(ECLDeviceType.CHECK_READER) && checkReaders.isSearchInProgress())
        {
            commerceLogger.info("findDevices: search in progress. ending");
            // This busy error is the only non-null return. A started search reports its outcome
            // through the listener.
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderSearchInProgress);
        }
        
        // Merges the per-type searches into one devicesSearchDone call. Progress callbacks pass
        // straight through as they arrive.
        ECLFindDevicesListener proxyListener = new ECLFindDevicesListener()
        {
            // Scoped to this findDevices call, so results never leak between searches.
            private final List<ECLFindDevicesSearchResult> searchResults = new ArrayList<>();
            // Also per call, and set before any search starts, so a search that completes at once
            // still decrements from the full count and a late callback of an earlier search cannot
            // decrement this one.
            private int pendingSearchCount = enabledTypes.size();
            
            @Override
            public Context getApplicationContext()
            {
                return listener.getApplicationContext();
            }
            
            @Override
            public void uponSearchingDevices(EnumSet<ECLConnectionType> theTypes)
            {
                listener.uponSearchingDevices(theTypes);
            }
            
            @Override
            public void devicesSearchFound(String theDeviceName, ECLConnectionType theDeviceConnType)
            {
                listener.devicesSearchFound(theDeviceName, theDeviceConnType);
            }
            
            @Override
            public void devicesSearchDone(List<ECLFindDevicesSearchResult> deviceSearchResults)
            {
                // searchLock guards both the count and the result list, because each device type's
                // search can finish on its own thread.
                synchronized (searchLock)
                {
                    searchResults.addAll(deviceSearchResults);
                    pendingSearchCount -= 1;
                    // Example: with CARD_READER and PRINTER enabled the count starts at 2. The
                    // first done callback takes it to 1 and returns. The second takes it to 0 and
                    // forwards the combined list. Each started search must therefore report done
                    // exactly once.
                    if (pendingSearchCount != 0)
                    {
                        return;
                    }
                    
                    // The caller's callback runs while searchLock is still held.
                    listener.devicesSearchDone(searchResults);
                }
            }
        };
        
        // The count equals the number of enabled types. With none enabled, nothing is started and
        // the listener is never called.
        if(enabledTypes.contains(ECLDeviceType.CARD_READER))
            cardReaders.findDevices(proxyListener, forceToDisconnect, timeoutInSeconds);
        
        if(enabledTypes.contains(ECLDeviceType.PRINTER))
            printers.findDevices(proxyListener, forceToDisconnect, timeoutInSeconds);
        
        if(enabledTypes.contains(ECLDeviceType.CHECK_READER))
            checkReaders.findDevices(proxyListener, forceToDisconnect, timeoutInSeconds);
        
        return null;
    }
    
    //endregion Device Finder

    
    //region Language Management
    
    /**
     * Get the current configurated language of the current account.
     *
     * @return the configured terminal language information.
     */
    public ECLLanguageInformation getLanguageInformation(boolean enforceSupportedLanguage)
    {
        ECLLanguageInformation retLanguage  = null;
        // A server-provided configuration takes precedence. The overridden one is consulted only
        // before any server configuration has arrived.
        if( this.terminalConfiguration != null )
        {
            retLanguage = this.terminalConfiguration.getLanguage();
        }
        else if( this.overriddenTerminalConfiguration != null )
        {
            retLanguage = this.overriddenTerminalConfiguration.getLanguage();
        }
        
        if( enforceSupportedLanguage )
        {
            // The fallback lookup also receives null when neither configuration exists.
            return ECLLanguageUtils.getFallbackLanguage(retLanguage);
        }
        else
        {
            // Never returns null here; a missing language becomes an UNSET/UNSET pair.
            return (retLanguage != null) ? retLanguage :
                            new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }
    }
    
    //endregion Language Management

    @Override
    public ECLTerminalConfiguration getTerminalConfiguration()
    {
        return this.terminalConfiguration;
    }
    
    //endregion

    // ________________________________________________________________________
    // SETTERS
    // ________________________________________________________________________
    //region Setters
    
    /**
     * Sets the terminal device information.
     * These values will be stored and sent back to the server so they can be used to turn off features that are not supported based on the hardware
     * and software of the terminal.
     * 
     * @param terminalDeviceConfiguration -
     *        Optional ECLTerminalDeviceConfiguration object that indicates the hardware and software capabilities of the terminal.
     */
    public void setTerminalDeviceConfiguration(ECLTerminalDeviceConfiguration terminalDeviceConfiguration)
    {
        // The override configuration is created on demand. It holds local settings so that
        // setTerminalConfigurationFromServer can carry them onto each new server configuration.
        if( this.overriddenTerminalConfiguration == null )
        {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        
        this.overriddenTerminalConfiguration.setTerminalDeviceConfiguration(terminalDeviceConfiguration);
        
        // Unlike the other setters here, this one does not push the configuration to the card
        // readers.
        if( this.terminalConfiguration != null )
        {
            this.terminalConfiguration.setTerminalDeviceConfiguration(terminalDeviceConfiguration);
        }
    }
    
    /**
     * Sets the capabilities of the terminal for automatically entering payment card information.
     * Default value is ALL.
     * 
     * @param cardholderInputMode - Indicates the mode of input for the terminal. Default value of ALL.
     *        <ul>
     *        <li>EMV_CONTACLESS
     *        <li>EMV_SWIPE
     *        <li>EMV_SWIPE_MANUAL_ENTRY
     *        <li>MANUAL_ENTRY
     *        </ul>
     */
    public void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode cardholderInputMode)
    {
        if( this.overriddenTerminalConfiguration == null )
        {
            this.overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        
        this.overriddenTerminalConfiguration.setTerminalCardholderInputMode(cardholderInputMode);
        // Readers are updated only once a server configuration exists. Before that, the value
        // waits in the override configuration.
        if ( this.terminalConfiguration != null )
        {
            this.terminalConfiguration.setTerminalCardholderInputMode(cardholderInputMode);
            this.propagateTerminalConfiguration();
        }
    }
    //endregion

    // ________________________________________________________________________
    // LANGUAGE SETTINGS
    // ________________________________________________________________________
    
    
    /**
     * Overrides the default language and country code for the terminal.
     * If the language is 'UNSET', or is unset due to specifying an
     * ECLLanguageCode representing a supported language without a country
     * code, an attempt will be made to choose a supported language/country
     * pair and that pair will be returned.
     *
     * @param languageInformation
     *        An ECLLanguageInformation instance specifying the desired
     *        language and country.
     * @return The ECLLanguageInformation that resulted from the override.
     *
     * @see ECLLanguageCode
     * @see ECLCountryCode
     * @see ECLLanguageInformation
     * @see ECLLanguageSupport
     */
    public ECLLanguageInformation overrideDefaultTerminalLanguage(ECLLanguageInformation languageInformation)
    {
        // A language value is resolved to a supported pair through the fallback lookup.
        if (ECLLanguageUtils.hasLanguageValue(languageInformation)) {
            languageInformation = ECLLanguageUtils.getFallbackLanguage(languageInformation);
        }
        else if ((languageInformation != null
                && languageInformation.getCountryCode() != ECLCountryCode.UNSET
                && languageInformation.getCountryCode() != ECLCountryCode.UNKNOWN)) {
            languageInformation = ECLLanguageUtils.getFallbackLanguage(languageInformation);
        }
        else {
            // Null input, or neither a language nor a real country, stores an explicit UNSET/UNSET
            // pair rather than null.
            languageInformation =
                    new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }
        
        if( overriddenTerminalConfiguration == null )
        {
            overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        
        overriddenTerminalConfiguration.overrideDefaultLanguage(languageInformation);
        if ( terminalConfiguration != null )
        {
            terminalConfiguration.overrideDefaultLanguage(languageInformation);
            this.propagateTerminalConfiguration();
        }
        else
        {
            this.pushTerminalConfigurationToReaders( overriddenTerminalConfiguration );
        }

        // Returns the language information that resulted from the override.
        return getLanguageInformation(false);
    }


    // ________________________________________________________________________
    // DEBIT CARD SETTINGS
    // ________________________________________________________________________
 
    /**
     * Overrides the debit card networks that will be enabled and their
     * order of preference for the Card Reader. This overrides any
     * settings configured from the host merchant server.
     * 
     * @param debitNetworkPrefs
     *        the ordered, enabled debit networks
     */ 
    public void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences debitNetworkPrefs)
    {
        if( overriddenTerminalConfiguration == null )
        {
            overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        
        overriddenTerminalConfiguration.overrideDebitNetworkPreferences(debitNetworkPrefs);
        if ( terminalConfiguration != null )
        {
            terminalConfiguration.overrideDebitNetworkPreferences(debitNetworkPrefs);
            this.propagateTerminalConfiguration();
        }
        else
        {
            // Before a server configuration exists the readers receive the override
            // configuration itself.
            this.pushTerminalConfigurationToReaders( overriddenTerminalConfiguration );
        }
    }


    // ________________________________________________________________________
    // SIGNATURE SETTINGS
    // ________________________________________________________________________
 
    /**
     * Overrides the signature option for this account's terminal configuration.
     * 
     * @param signatureOption - The new signature option value.
     */
    public void overrideSignatureOption(ECLSignatureOption signatureOption)
    {
        if( overriddenTerminalConfiguration == null )
        {
            overriddenTerminalConfiguration = new ECLTerminalConfiguration();
        }
        
        overriddenTerminalConfiguration.overrideSignatureOption(signatureOption);
        if ( terminalConfiguration != null )
        {
            terminalConfiguration.overrideSignatureOption(signatureOption);
            this.propagateTerminalConfiguration();
        }
    }

    // ________________________________________________________________________
    // CARD READER REBOOT
    // ________________________________________________________________________
 
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener)
    {
        // Only providers present now receive the listener; a null provider set is skipped.
        Set<DeviceProvider<ECLCardReaderInterface>> readerProviders = cardReaders.getProviders();

        if (readerProviders != null)
        {
            for (DeviceProvider<ECLCardReaderInterface> provider : readerProviders)
            {
                provider.setCardReaderDailyRebootNotificationListener(listener);
            }
        }
    }
    
    
    // ________________________________________________________________________
    // CARD READER TMS
    // ________________________________________________________________________
      
    public void setTmsUpdateListener(ECLTmsUpdateListener listener)
    {
        // Only providers present now receive the listener; a null provider set is skipped.
        Set<DeviceProvider<ECLCardReaderInterface>> readerProviders = cardReaders.getProviders();
        
        if (readerProviders != null)
        {
            for (DeviceProvider<ECLCardReaderInterface> provider : readerProviders)
            {
                provider.setTmsUpdateListener(listener);
            }
        }
    }


    // ________________________________________________________________________
    // CARD READER SERIAL NUMBER NOTIFICATION
    // ________________________________________________________________________
    //region Card Reader Serial Number Notifier
    
    /**
     * Sets a listener to receive a notification event when the serial number
     * of a card reader is available.
     *
     * @param listener - ECLCardReaderSerialNumberListener implemented
     *        instance object reference to handle the notification.
     */
    public void setCardReaderSerialNumberListener
            (ECLCardReaderSerialNumberListener listener)
    {
        cardReaders.setCardReaderSerialNumberListener(listener);
    }

    //endregion Card Reader Serial Number Notification

    
    // ________________________________________________________________________
    // LANE NUMBER
    // ________________________________________________________________________
    //region Lane Number
    
    /**
     * Account lane number the merchant wants to associate with the transaction.
     *
     * @param laneNumber
     *        Lane number the merchant wants to associate with the transaction
     */
    public void setTransactionLaneNumber(String laneNumber)
    {
        // Surrounding whitespace is removed and null stays null. A whitespace-only value becomes
        // an empty string.
        this.laneNumber = laneNumber != null ? laneNumber.trim() : null;
    }
    
    @Override
    public String getTransactionLaneNumber()
    {
        return laneNumber;
    }
    
    //endregion Lane Number

    // ________________________________________________________________________
    // SERVER UPDATE
    // ________________________________________________________________________
    //region Update Terminal Configuration from Server
   
    /**
     * Sets the terminal configuration with the values provided from the server
     * transaction response. Used to Update of overridden configuration values, such it
     * is then push to the readers as a transaction config contiguration string
     *
     * @param terminalConfigurationToSet
     *        A ECLTerminalConfiguration instance which contains the the terminal
     *        configuration values coming from the server
     */
    public void setTerminalConfigurationFromServer(ECLTerminalConfiguration terminalConfigurationToSet)
    {
        // A null server configuration is ignored, and the current configuration stays in place.
        if( terminalConfigurationToSet == null )
        {
            return;
        }
        
        // Local values are taken from the active server configuration if there is one, otherwise
        // from the override configuration. This way overrides survive each server refresh.
        ECLTerminalConfiguration currentTerminalConfig = (this.terminalConfiguration != null)
                ? this.terminalConfiguration : this.overriddenTerminalConfiguration;

        if( currentTerminalConfig != null )
        {
            // Overriding values for debit Network preferences, language, signature and card holder input mode
            terminalConfigurationToSet.overrideDefaultLanguage(currentTerminalConfig.getOverriddenLanguageInformation());
            
            terminalConfigurationToSet.overrideDebitNetworkPreferences(currentTerminalConfig.getOverriddenDebitNetworkPreferences());
            
            terminalConfigurationToSet.overrideSignatureOption(currentTerminalConfig.getOverriddenSignatureOption());
            
            // Device configuration and input mode are copied as well, so locally set hardware
            // capabilities replace whatever the server sent.
            terminalConfigurationToSet.setTerminalDeviceConfiguration(currentTerminalConfig.getTerminalDeviceConfiguration());
            
            terminalConfigurationToSet.setTerminalCardholderInputMode(currentTerminalConfig.getTerminalCardholderInputMode());
        }
        
        // Replaced only after the overrides are applied, so readers never receive the server
        // values without the local overrides.
        this.terminalConfiguration = terminalConfigurationToSet;
        this.propagateTerminalConfiguration();
    }
    
    //endregion Update Terminal Configuration from Server

    // ________________________________________________________________________
    // SEARCH TRANSACTIONS
    // ________________________________________________________________________
    /**
     * Returns whether or not a SearchTransacions() call is supported by this account
     * @return Returns true by default
     */
    public boolean isSearchTransactionSupported()
    {
        return true;
    }

    
    // ________________________________________________________________________
    // CALCULATED VARIABLES
    // ________________________________________________________________________
    
    /**
     * Pushes the current terminal configuration to the card readers.
     */
    private void propagateTerminalConfiguration()
    {
        // Every shown caller invokes this only after terminalConfiguration is non-null.
        pushTerminalConfigurationToReaders(terminalConfiguration);
    }
    /**
     * Pushes the provided terminal configuration to a given set of card readers
     *
     * @param terminalConfig
     *        The terminal configuration values to push to card readers
     */
    private void pushTerminalConfigurationToReaders(ECLTerminalConfiguration terminalConfig)
    {
        // cardReaders is null when the account was built with creatingDevices false. Nothing is
        // pushed then.
        if( cardReaders != null )
        {
            Set<DeviceProvider<ECLCardReaderInterface>> readerProviders = cardReaders.getProviders();
            
            if( readerProviders != null )
            {
                for( DeviceProvider<ECLCardReaderInterface> thisProvider : readerProviders )
                {
                    // Every provider receives the same configuration instance.
                    thisProvider.setTerminalConfiguration(terminalConfig);
                }
            }
        }
    }
    
    
    public String getBmsVendorId()
    {
        return null;
    }
    
    /**
     * The base account has no store-and-forward, which leaves canChangeCredentials and
     * validateAccountCredentials unrestricted.
     */
    public ECLStoreAndForwardAccountInterface getStoreAndForward()
    {
        return null;
    }
    
    public void reinitializeStoreAndForward()
    {
    }

    /**
     * The base account returns null credentials, and canChangeCredentials accepts them while not
     * authorizing offline.
     */
    AccountCredentials getCredentials()
    {
        return null;
    }
    
    /**
     * Only when this account requires validation. A mismatch is reported only when both hashes are
     * present; a null hash on either side, or no credentials, passes. terminalConfiguration must
     * be non-null when the flag is set.
     */
    ECLCommerceError validateCredentialsMatch(AccountCredentials credentials)
    {
        if (this.requiresCredentialValidation)
        {
            String accountHash = credentials != null ? credentials.getAllCredentialsHash() : null;
            String terminalHash = this.terminalConfiguration.getAllCredentialsHash();
            if (accountHash != null && terminalHash != null && !terminalHash.equals(accountHash))
            {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsDontMatchOrNotValidated);
            }
        }
        return null;
    }
    
    public ECLCommerceError validateAccountCredentials(String tokenCredentialsHash, AccountCredentials accountCredentials)
    {
        ECLStoreAndForwardAccountInterface safAccount = getStoreAndForward();
        
        // Checks run only when the store-and-forward account demands validation. The follow-up
        // hash check still depends on this account's own flag.
        if ((safAccount != null) && safAccount.getRequiresCredentialValidation())
        {
            // The token hash is compared with the account hash, not the all-credentials hash. A
            // null token or null credentials skip this comparison.
            if ((tokenCredentialsHash != null) && (accountCredentials != null) &&
                    !tokenCredentialsHash.equals(accountCredentials.getAccountHash()))
            {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCredentialsDontMatchOrNotValidated);
            }
            return validateCredentialsMatch(accountCredentials);
        }
        
        return null;
    }
    
    public boolean getRequiresCredentialValidation()
    {
        return requiresCredentialValidation;
    }
    
    
    /**
     * Each concrete Account instance must be able to provide the PaymentGatewayType
     * it is associated with.
     * @return ECLPaymentGatewayType instance
     */
    protected abstract ECLPaymentGatewayType getPaymentGatewayType();

    public void setRequiresCredentialValidation(boolean value)
    {
        requiresCredentialValidation = value;
    }

    //endregion Privates
}
