/*
 * Ties the numeric prompt identifiers 21, 22 and 128 to constants and resolves an identifier back
 * to its constant through a map filled when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoAuthorizationResponsePrompt {
    APPROVED(21),
    DECLINED(22),
    REENTER_PIN(128);

    private Integer id;
    private static final Map<Integer, IngenicoAuthorizationResponsePrompt> responsePromptById = new HashMap<Integer, IngenicoAuthorizationResponsePrompt>();

    static {
        for (IngenicoAuthorizationResponsePrompt responsePrompt : EnumSet.allOf(IngenicoAuthorizationResponsePrompt.class)) {
            responsePromptById.put(responsePrompt.getId(), responsePrompt);
        }
    }

    IngenicoAuthorizationResponsePrompt(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    /**
     * There is no fallback constant here: an unlisted id such as 23, or null, returns null, so
     * callers must check the result.
     */
    public static IngenicoAuthorizationResponsePrompt getResponsePromptById(Integer id) {
        return responsePromptById.get(id);
    }
}
