package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Build information of the terminal that a CPI client reports. Only built through a {@link Builder}.
 */
@CsdkApiChange(version = "7.0.0", type = ECLApiChangeType.Add)
public class ECLCpiTerminalBuildInfo {

    private ECLCpiTerminalBuildInfo(Builder builder) {
    }

    public static class Builder {

        public ECLCpiTerminalBuildInfo build() {
            return new ECLCpiTerminalBuildInfo(this);
        }
    }
}
