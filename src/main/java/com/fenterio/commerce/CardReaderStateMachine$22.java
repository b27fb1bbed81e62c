/*
 * Turns a reader status report into device-status events without changing the machine's state. The
 * connection state is forwarded when it is CONNECTED, DISCONNECTED or CONNECTING. Battery fields
 * are translated into a power-state event, but only when a charge level state is set. Every report
 * then ends with a refresh-complete signal. A failure is reported as a refresh failure that
 * carries a one-element error list. Status callbacks run under the owner's lock, while the
 * lifecycle callbacks started, completed, alreadyThere and inProgress do nothing.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class CardReaderStateMachine$22
extends CardReaderStateMachine.DeviceStatusStateListener {

	final CardReaderStateMachine owner;
final CardReader cardReader;

CardReaderStateMachine$22(final CardReaderStateMachine owner, final CardReader cardReader) {
	this.owner = owner;
	this.cardReader = cardReader;
}

		@Override
		public void providedDeviceStatus(CardReaderDeviceStatus status) {
		synchronized (owner.lock) {
			
			// Any connection state other than the three checked here produces no connection event.
			if( status.getConnectionState() == ECLDeviceConnectionState.CONNECTED ) {
				owner.deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTED ) ;
			} else if( status.getConnectionState() == ECLDeviceConnectionState.DISCONNECTED ) {
				owner.deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.DISCONNECTED ) ;
			} else if( status.getConnectionState() == ECLDeviceConnectionState.CONNECTING) {
				owner.deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTING) ;
			}			
			
			// When the charge level state is UNSET, no power event is sent and the charging state
			// is ignored as well.
			if( status.getBatteryChargeLevelState() != ECLDeviceBatteryChargeLevelState.UNSET ) {
				// Starts as UNSET; a source value that no case matches falls to default and leaves
				// it UNSET.
				ECLDeviceBatteryChargingState chargingState = ECLDeviceBatteryChargingState.UNSET;
				switch( status.getBatteryChargingState() ) {
				case CHARGING:
					chargingState = ECLDeviceBatteryChargingState.CHARGING ;
					break;
				case CHARGING_USB:
					chargingState = ECLDeviceBatteryChargingState.CHARGING_USB ;
					break;
				case CHARGING_AC:
					chargingState = ECLDeviceBatteryChargingState.CHARGING_AC ;
					break;
				case DISCHARGING:
					chargingState = ECLDeviceBatteryChargingState.DISCHARGING ;
					break;
				case UNKNOWN:
					chargingState = ECLDeviceBatteryChargingState.UNKNOWN ;
					break;
				default:
					break;
				}
				
				// Same mapping scheme for the charge level: unmatched values stay UNSET.
				ECLDeviceBatteryChargeLevelState chargeState = ECLDeviceBatteryChargeLevelState.UNSET ;
				switch( status.getBatteryChargeLevelState() ) {
				case CRITICAL:
					chargeState = ECLDeviceBatteryChargeLevelState.CRITICAL ;
					break;
				case FULL:
					chargeState = ECLDeviceBatteryChargeLevelState.FULL ;
					break;
				case GOOD:
					chargeState = ECLDeviceBatteryChargeLevelState.GOOD ;
					break;
				case LOW:
					chargeState = ECLDeviceBatteryChargeLevelState.LOW ;
					break;
				case UNKNOWN:
					chargeState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
					break;
				default:
					break;
				}
				
				// Combines the numeric level from the report with the mapped level state. For
				// example, a LOW report becomes a level holding the reported number plus LOW.
				final ECLDeviceBatteryChargeLevel level = new ECLDeviceBatteryChargeLevel( status.getBatteryChargeLevel(), chargeState ) ;
				final ECLDevicePowerState powerState = new ECLDevicePowerState( level, chargingState ) ;
				owner.deviceStatusListenerDispatcher.devicePowerStateChanged( cardReader, powerState ) ;
			}
				
			// Signalled after any connection and power events, even when the report produced
			// neither.
			owner.deviceStatusListenerDispatcher.refreshStatusDidComplete() ;
		}
	}
	@Override
	public void started() {
	}

	@Override
	public void completed() {
	}

	@Override
	public void alreadyThere() {
	}

	@Override
	public void cardReaderConnected(){
		synchronized( owner.lock ) {
			// A connect notice is forwarded as a CONNECTED device-status event, with no state
			// change.
			owner.deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.CONNECTED) ;
		}
	}
	
	@Override
	public void inProgress() {
	}

	@Override
	public void failed(ECCError error) {
		synchronized (owner.lock) {
			
			// The dispatcher takes a list of errors, so the single error is wrapped in a new list.
			final List<ECCError> errors = new ArrayList<ECCError>() ;
			errors.add( error ) ;
			owner.deviceStatusListenerDispatcher.refreshStatusDidFail( cardReader, errors ) ;
		}
	}

	@Override
	public void progress(ECLTransactionProgress progress) {
		synchronized (owner.lock) {
			// Progress goes to the card reader dispatcher, not the device-status one.
			owner.cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress) ;
		}
	}
}
