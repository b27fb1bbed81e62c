package com.fenterio.commerce.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * Indicates the type of payment and account, such as credit or debit.
 *
 */
public enum ECLTransactionPaymentAndAccountType
{
    /**
     * Indicates that the account and payment are of the credit type
     */
    CREDIT,

    /**
     * Indicates the transaction type is debit and that the associated account is a checking account.
     */
    DEBIT_CHECKING,

    /**
     * Indicates the transaction type is debit and that the associated account is a savings account.
     */
    DEBIT_SAVINGS;

    /**
     * Keys are the upper-cased constant names and are filled once at class load.
     */
    private static final Map<String, ECLTransactionPaymentAndAccountType> accountTypesByName;

    static
    {
        accountTypesByName = new HashMap<String, ECLTransactionPaymentAndAccountType>();
        for(ECLTransactionPaymentAndAccountType paymentAccountType : ECLTransactionPaymentAndAccountType.values())
        {
            accountTypesByName.put(paymentAccountType.name().toUpperCase(), paymentAccountType);
        }
    }

    /**
     * Case-insensitive lookup that never returns null. "debit_savings" gives DEBIT_SAVINGS, while
     * null or an unknown name such as "foo" falls back to CREDIT.
     */
    public static ECLTransactionPaymentAndAccountType lookupByName(final String name)
    {
        ECLTransactionPaymentAndAccountType paymentAccountType = CREDIT;
        if (null != name && accountTypesByName.containsKey(name.toUpperCase()))
        {
            paymentAccountType = accountTypesByName.get(name.toUpperCase());
        }
        return paymentAccountType;
    }
}
