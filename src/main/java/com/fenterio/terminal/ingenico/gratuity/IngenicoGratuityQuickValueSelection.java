package com.fenterio.terminal.ingenico.gratuity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Gratuity processing involves suggesting values to the user via a ShowForm MSR message. Here we enumerate the possible
 * choices returned from that user interaction.
 */
public enum IngenicoGratuityQuickValueSelection {

    /**
     * The selection could not be identified.
     */
    UNKNOWN("-1"),

    /**
     * The User chose the 1st option on the screen.
     */
    OPTION_1("1"),

    /**
     * The User chose the 2nd option on the screen.
     */
    OPTION_2("2"),

    /**
     * The User chose the 3rd option on the screen.
     */
    OPTION_3("3"),

    /**
     * The User chose the Skip option via Button.
     */
    SKIP("S"),

    /**
     * The User chose to enter a custom value by the Custom button.
     */
    CUSTOM("C");

    /**
     * The id carried in the ShowForm response. Ids must stay unique, or the later constant
     * replaces the earlier one in selectionsById.
     */
    private String code;

    IngenicoGratuityQuickValueSelection(String id){
        code = id;
    }

    /**
     * Return the String Id corresponding to each IngenicoGratuityQuickValueSelection enumeration value.
     * @return String
     */
    public String getId(){
        return code;
    }

    /**
     * Given the id from the ShowForm UI response, return the appropriate IngenicoGratuityQuickValueSelection.
     * @param id is the String identifier of the selection.
     * @return IngenicoGratuityQuickValueSelection, or UNKNOWN if no selection has this id
     */
    public static IngenicoGratuityQuickValueSelection getQuickSelectionById(String id) {

        // A null or unmatched id gives UNKNOWN. The id "-1" also maps to UNKNOWN, through the map
        // itself.
        if (selectionsById.containsKey(id)) {
            return selectionsById.get(id);
        }

        return UNKNOWN;
    }

    /**
     * Maps each selection id to its IngenicoGratuityQuickValueSelection.
     */
    private static final Map<String, IngenicoGratuityQuickValueSelection> selectionsById = new HashMap<String, IngenicoGratuityQuickValueSelection>();
    static {
        // Runs after every constant is built, because the constants come first in the enum. So
        // each getId() is already set here.
        for(IngenicoGratuityQuickValueSelection type : EnumSet.allOf(IngenicoGratuityQuickValueSelection.class)){
            selectionsById.put(type.getId(), type);
        }
    }
}
