/*
 * Picks the MAC calculator from the terminal's PIN encryption method, read afresh on each call.
 * MasterSession gets the master-session calculator and any other method gets the DUKPT one, as a
 * new instance each time.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;

class MacKeyCalculatorFactory {
    
    final static MacKeyCalculatorFactory INSTANCE = new MacKeyCalculatorFactory();
    
    private MacKeyCalculatorFactory() {
        
    }
    
    MacKeyCalculator getMacKeyCalculator() {
        return IngenicoConfigurationHelper.getInstance().getTerminalPinEncryptionMethod() == PinEncryptionMethod.MasterSession 
                ? new MacKeyCalculatorMasterSession() : new MacKeyCalculatorDukpt();
    }

}
