package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Interface for standalone refund transactions.
 * <p>
 * See {@link ECLAccountInterface} for an explanation of what a standalone
 * refund is and a representative code snippet on how to implement a standalone refund transaction.
 *
 * @since 2.4.0
 */
@SupportedSince(Version = "2.4.0")
public interface ECLStandaloneRefundTransactionInterface extends ECLTransactionInterface {
	/**
	 * 	Gets the transaction amount for which the {@link ECLStandaloneRefundTransactionInterface}
	 *  will be processed.
	 */
	ECLMoney getAmount();

	/**
	 * Sets a note which the reader could show on the screen once the
	 * standalone refund has completed successfully.
 	 */
	void setNote(String note);

	/**
	 * Gets the note, which the reader could show on the screen once the refund is complete.
	 */
	String getNote();
}
