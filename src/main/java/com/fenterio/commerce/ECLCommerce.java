package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFramework;

import nornelin.content.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An interface to returning core level information about the Commerce Library.
 * (i.e. the version of the library, any additional plugins, etc.).
 * 
 */
public class ECLCommerce
{
    /**
     * Must be set through setCommerceFactories before createAccount, getVersionInformation or
     * setPinEntryActivity, which call it without a null check and would throw
     * NullPointerException.
     */
    public static CommerceFactory commerceFactories;

    /**
     * May be null; getUniqueDeviceId then falls back to a random id.
     */
    protected static ISecIFHelper securityHelper;

    private static final Logger log = LoggerFactory.getLogger(ECLCommerce.class);
    public static final CommerceLogger logger = CommerceLogger.getLogger(log, ECLCommerce.class.getName());
    /**
     * Replaced wholesale on a successful replaceCustomTlvList, but cleared in place when that
     * method gets a null or empty map.
     */
    private static Map<String, String> customTlvList = new HashMap<>();
    /**
     * Stays WINDOWS_DESKTOP until initialize stores another environment.
     */
    public static ECLEnvironment environment = ECLEnvironment.WINDOWS_DESKTOP;
    
    protected static ECLUiFramework uiFramework;
    
    /**
     * To set commerce factories for the job. Required to be called before createAccount is invoked.
     * 
     * @param commerceFactories
     *            - the factories used to create accounts and devices
     */
    public static void setCommerceFactories(CommerceFactory commerceFactories)
    {
        ECLCommerce.commerceFactories = commerceFactories;
    }
    
    /**
     * Method for the creation of a ECLAccount object. This object will be the
     * main point of interaction with a POS system.
     * 
     * @param accountListener
     * 			  - Implementation of ECLAccountListener to handle callback methods.
     * @param queue
     *            - Dispatch queue to be used by the Commerce Library for submitting and receiving transactions from the payment gateway.
     * @param paymentGatewayType
     *             - Payment gateway type to specify the gateway to be used.
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Update)
    public static void createAccount(final ECLAccountListener accountListener, final ECLDispatcher queue ,ECLPaymentGatewayType paymentGatewayType)
    {
        ECLAccountInterface account = null;
        // Plugins for the gateway type are loaded before the account creator is fetched.
        commerceFactories.loadPlugins(paymentGatewayType);
       
        AccountCreator accountCreator = commerceFactories.getAccountCreator();
        
        if (accountCreator != null)
        { 
        	account = accountCreator.createAccountIfAppropriate(accountListener, queue, paymentGatewayType);
        	if (account != null)
        	{
        		// The account is registered and the listener attached only when creation
        		// succeeded.
        		AccountRegistry.getInstance().register(account).addListener(accountListener);
        	}
        }
        
        // Any failure, whether no creator or no account, is reported later on the given queue with
        // a null account and the ECLInvalidAccountListener code.
        if (account == null) {
        	
        	queue.postRunnable(() -> {
                accountListener.accountDidFailToInitialize(null, new ECLCommerceError(ECLCommerceError.Codes.ECLInvalidAccountListener));
            });
        }
        
    }

    /**
     * Method for the retrieval of core-related version information. The method
     * returns a list describing the core library, the loaded plugins and the
     * card reader, printer and check reader providers.
     * @return version information
     */
    public static List<ECLVersionInfo> getVersionInformation()
    {
        // The result lists the core entry first, then plugin lists, then card reader, printer and
        // check reader providers; order within each group follows the set's iteration order, and
        // providers returning null are skipped.
        Set<List<ECLVersionInfo>> versionInfoSet = commerceFactories.getVersionInfo();
        
        ArrayList<ECLVersionInfo> singleList = new ArrayList<>();
        
        ECLVersionInfo coreVersionInfo = new ECLVersionInfo("commerce-core", ECLCoreInformation.getVersion());
        singleList.add(coreVersionInfo);

        for (List<ECLVersionInfo> versionInfoList : versionInfoSet)
        {
            singleList.addAll(versionInfoList);
        }

        Set<DeviceProvider<ECLCardReaderInterface>> cardReaderProviders = commerceFactories.getCardReaders();

        for (DeviceProvider<ECLCardReaderInterface> cardReaderProvider : cardReaderProviders)
        {
            List<ECLVersionInfo> versionInfoList = cardReaderProvider.getVersionInfos();
            if (versionInfoList != null)
            {
                singleList.addAll(versionInfoList);
            }
        }

        Set<DeviceProvider<ECLPrinterInterface>> printerProviders = commerceFactories.getPrinters();

        for (DeviceProvider<ECLPrinterInterface> printerProvider : printerProviders)
        {
            List<ECLVersionInfo> versionInfoList = printerProvider.getVersionInfos();
            if (versionInfoList != null)
            {
                singleList.addAll(versionInfoList);
            }
        }
        
        Set<DeviceProvider<ECLCheckReaderInterface>> checkReaderProviders = commerceFactories.getCheckReaders();

        for (DeviceProvider<ECLCheckReaderInterface> checkReaderProvider : checkReaderProviders)
        {
            List<ECLVersionInfo> versionInfoList = checkReaderProvider.getVersionInfos();
            if (versionInfoList != null)
            {
                singleList.addAll(versionInfoList);
            }
        }
        
        return singleList;
    }
    
    /**
     * This method initializes the Commerce SDK. The methods must be invoked
     * before the SDK can be used. Please note that the logger is setup to output messages.
     * 
     * @return the error if there is an error.
     */
    
    public static ECCError initialize()
    {
    	// The no-argument form always uses WINDOWS_DESKTOP.
    	return initialize(ECLEnvironment.WINDOWS_DESKTOP);   
    }

    /**
     * This method initializes the Commerce SDK. The methods must be invoked
     * before the SDK can be used. Please note that the logger is setup to output messages.
     * 
     * @param environment Environment in which SDK is loaded.
     * @return the error if there is an error.
     */
    @CsdkApiChange(version = "6.7.0", type = ECLApiChangeType.Update)
    public static ECCError initialize(ECLEnvironment environment )
    {
        logger.info("--------------------Commerce SDK--------------------");
        
        // Stored first, so the environment is set even if initialization later returns an error.
        ECLCommerce.environment = environment;
        // Failures while listing versions, such as unset factories, are only logged and do not
        // stop initialization.
        try
        {
            List<ECLVersionInfo> versionInfoList = getVersionInformation();
            
            for (ECLVersionInfo versionInfo: versionInfoList)
            {
                logger.info(versionInfo.toString());
            }
        } catch( Exception e)
        {
            logger.info("failed retrieving versions");
        }
        
        try
        {
            logger.info("Java Version: {}", System.getProperty("java.version"));
            logger.info("Java Vendor: {}",System.getProperty("java.vendor"));
            logger.info("OS: {}",System.getProperty("os.name"));
            logger.info("OS Arch: {}",System.getProperty("os.arch"));
            logger.info("OS Version: {}",System.getProperty("os.version"));
            logger.info("User Language: {}",System.getProperty("user.language"));
            logger.info("User Region: {}",System.getProperty("user.region"));
            logger.info("Http UserAgent: {}",System.getProperty("http.agent"));
            logger.info("CSDK Environment : {}",environment );
        }
        catch (Exception e)
        {
            logger.info("Exception when logging system properties");
        }
        
        // A missing native TLV library ends initialization with ECLTlvLibraryNotFound, and
        // StringManager is then never initialized.
        try
        {
            TlvDictionaryTranslator.initialize();
        } catch (java.lang.UnsatisfiedLinkError e)
        {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTlvLibraryNotFound);
        }
        
        return StringManager.initialize();
    }
    
    /**
     * This method initializes the Commerce SDK. The methods must be invoked
     * before the SDK can be used. Please note that the logger is setup to output
     * messages.
     * @param tagList a Map of tags and their description to be added to the default tags in the SDK.
     * @return the error if there is an error.
     */
    
    public static ECCError initialize(Map<String, String> tagList)
    {
        // An invalid tag map stops here before initialize runs; a valid one is applied first, and
        // initialize then uses WINDOWS_DESKTOP.
        ECCError result = replaceCustomTlvList(tagList);
        if(result != null)
        {
            return result;
        }
        return ECLCommerce.initialize();
    }

    /**
     * Replaces the list of custom TLV tags and their descriptions. A null or
     * empty map clears the list.
     * 
     * @param tagList
     *            - the customizable tags and their descriptions
     * @return the error if a tag is not customizable or has no value, otherwise null.
     */
    public static ECCError replaceCustomTlvList(Map<String, String> tagList)
    {
        // Built in a separate map and swapped in at the end, so a rejected entry leaves the
        // previous list unchanged.
        Map<String, String> listBuilder = new HashMap<>();
        if (tagList == null || tagList.isEmpty()) 
        {
            logger.debug("tagList param was empty, clearing custom tag list");
            customTlvList.clear();
            return null;
        }
        
        for (String key : tagList.keySet()){

            // Each key must be non-null and non-empty and its value non-null and non-empty; the
            // first failing entry aborts the whole call with ECLUnableToInitialize.
            if( !ECLStringUtil.isNullOrEmpty(key, true) && tagList.get(key) != null && !tagList.get(key).isEmpty()){
                if (TlvTagDefinitions.CUSTOMIZABLE_TAGS.contains(key)){
                    if(!listBuilder.containsKey(key)){
                        listBuilder.put(key, tagList.get(key));
                        logger.debug("adding tag to customTagList: {}", key);
                        
                    } 
                } 
                else 
                {
                    logger.error("tag: {} not customizable",key);
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLUnableToInitialize);  
                }
            } 
            else 
            {
                logger.error("tagList missing values");
                return new ECLCommerceError(ECLCommerceError.Codes.ECLUnableToInitialize); 
            }
        }

        customTlvList = listBuilder;
        return null;
    }
    
    public static Map<String, String> getCustomTlvList(){
        // The view wraps the map current at call time: a later replace is not seen through it, but
        // a later clear is.
        return Collections.unmodifiableMap(customTlvList);
    }
    
    /**
     * Returns unique id for this device
     * 
     * @return unique id for this device
     */
    public static String getUniqueDeviceId() {
        // Without a security helper each call returns a different random UUID, so the id is not
        // stable across calls.
        return securityHelper != null? securityHelper.getUniqueDeviceID() : UUID.randomUUID().toString();
    }
    
    
    /**
     * 
     * <p>Sets Activity of the PIN entry page</p>
     * 
     * @param pinEntryActivity
     * 					Activity for PIN Entry
     */
    public static void setPinEntryActivity(Activity pinEntryActivity) {
    	commerceFactories.setPinEntryActivity(pinEntryActivity);
    }

    /**
     * May be null; this class never assigns it.
     */
    public static ECLUiFramework getUiFramework(){
        return uiFramework;
    }
}
