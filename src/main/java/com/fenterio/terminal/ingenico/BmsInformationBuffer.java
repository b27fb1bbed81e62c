/*
 * Collects BMS field updates into one pending object until a consumer takes it. Each update method
 * writes the value onto the caller's BmsInformation and, when nothing is pending, adopts that
 * object as the pending one. Otherwise it copies only that one field onto the object already
 * pending, so several updates between takes merge into one. takePendingBmsInformation hands the
 * object over and empties the buffer, so the next update starts a new pending object.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.BmsInformation;

class BmsInformationBuffer {
	private BmsInformation pendingBmsInformation;

	/**
	 * Returns null when no update has arrived since the last take, so two takes in a row give the
	 * object and then null.
	 */
	BmsInformation takePendingBmsInformation() {
		BmsInformation bmsInformationToUpdate = null;

		if(pendingBmsInformation != null){
			bmsInformationToUpdate = pendingBmsInformation;
			pendingBmsInformation = null;
		}

		return bmsInformationToUpdate;

	}

	/**
	 * Once a different object is pending, only the uuid is copied across; the other fields of the
	 * passed object are not merged into it.
	 */
	void updateUuid(BmsInformation bmsInformation, String bmsUuid){
		bmsInformation.setUuid(bmsUuid);
		if (pendingBmsInformation == null) {
			pendingBmsInformation = bmsInformation;
		} else {
			pendingBmsInformation.setUuid(bmsUuid);
		}
	}

	void updateDailyCallTime(BmsInformation bmsInformation, String bmsDailyCallTime){
		bmsInformation.setDailyCallTime(bmsDailyCallTime);
		if (pendingBmsInformation == null) {
			pendingBmsInformation = bmsInformation;
		} else {
			pendingBmsInformation.setDailyCallTime(bmsDailyCallTime);
		}
	}

	void updateLastCallTimestamp(BmsInformation bmsInformation, String bmsLastCallTimestamp){
		bmsInformation.setLastCallTimestamp(bmsLastCallTimestamp);
		if (pendingBmsInformation == null) {
			pendingBmsInformation = bmsInformation;
		} else {
			pendingBmsInformation.setLastCallTimestamp(bmsLastCallTimestamp);
		}
	}

	void updateActionResult(BmsInformation bmsInformation, String action){
		bmsInformation.setActionResult(action);
		if (pendingBmsInformation == null) {
			pendingBmsInformation = bmsInformation;
		} else {
			pendingBmsInformation.setActionResult(action);
		}
	}

	void updateCertDate(BmsInformation bmsInformation, String certDate){
		bmsInformation.setCertDate(certDate);
		if (pendingBmsInformation == null) {
			pendingBmsInformation = bmsInformation;
		} else {
			pendingBmsInformation.setCertDate(certDate);
		}
	}

	void updateBinDate(BmsInformation bmsInformation, String binDate){
		bmsInformation.setBinDate(binDate);
		if (pendingBmsInformation == null) {
			pendingBmsInformation = bmsInformation;
		} else {
			pendingBmsInformation.setBinDate(binDate);
		}
	}
}
