package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.dto.BmsInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

import java.util.EnumSet;

/**
 * Converts the device information of the RBA wrapper to commerce card reader attributes.
 */
class RBADeviceInformationToCardReaderAttributes {

    /**
     * Null gives null. The SSL certificate marker is the certificate date kept in the device's BMS
     * information, which the wrapper fills before it asks for certificate info. The entry modes are
     * the input modes enabled on the device. SIGNATURE is offered when the device can capture a
     * signature, and GRATUITY always, since the device runs the gratuity flow itself.
     */
    static ECLCardReaderAttributes convert(IngenicoDeviceInformation deviceInformation) {
        if (deviceInformation == null) {
            return null;
        }

        final ECLCardReaderAttributes attributes = new ECLCardReaderAttributes();
        attributes.setName(deviceInformation.getDeviceName());
        attributes.setManufacturer(deviceInformation.getManufactureId());
        attributes.setModel(deviceInformation.getDeviceModel());
        attributes.setSerialNumber(deviceInformation.getSerialNumber());
        attributes.setSdkVersion(deviceInformation.getRbaSdkVersion());
        attributes.setOsVersion(deviceInformation.getOsVersion());

        final BmsInformation bmsInformation = deviceInformation.getBmsInformation();
        attributes.setSslCertificateMarker(bmsInformation != null ? bmsInformation.getCertDate() : null);

        final EnumSet<ECLCardEntryType> entryModes = EnumSet.noneOf(ECLCardEntryType.class);
        final EnumSet<IngenicoCardReaderMode> inputModes = deviceInformation.getEnabledCardReaderInputModes();
        if (inputModes != null) {
            for (IngenicoCardReaderMode mode : inputModes) {
                entryModes.add(toCardEntryType(mode));
            }
        }
        attributes.setEntryModes(entryModes);

        final EnumSet<ECLCardReaderOption> options = EnumSet.of(ECLCardReaderOption.GRATUITY);
        if (deviceInformation.isSignatureCaptureSupported()) {
            options.add(ECLCardReaderOption.SIGNATURE);
        }
        attributes.setOptions(options);

        return attributes;
    }

    /**
     * The reverse of the entry type to device mode mapping RBACardReader uses for a transaction.
     */
    private static ECLCardEntryType toCardEntryType(IngenicoCardReaderMode mode) {
        switch (mode) {
            case SWIPE:
                return ECLCardEntryType.SWIPE;
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            default:
                return ECLCardEntryType.UNKNOWN;
        }
    }
}
