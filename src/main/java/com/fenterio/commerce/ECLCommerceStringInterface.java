package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Locale;

/**
 * <p>
 * ECLCommerceStringInterface
 * This interface is used for applications to provide their own localized string rather than use the predefined ones provided as part of the SDK
 * Cette interface est utilisée pour que les applications fournissent leur propre chaîne localisée plutôt que d'utiliser les prédéfinies fournies dans le cadre du SDK
 * <p>
 */
@SupportedSince (Version = "5.2.0")
public interface ECLCommerceStringInterface
{
    /**
     * <p>
     * Retrieve a string override by this object.  This is not used by every string in Commerce and the default string should be expected by the application.
     * This is only used for strings where the application can provide a localized string.  This will typically be strings that are displayed on
     * screen force display to the merchant or cardholder (such as what is displayed by an ECLScreenInterface or ECLPinPadInterface).
     * <p>
     * <p>
     * Récupérer un outrepassement de chaîne par cet objet. Ceci n'est pas utilisé par chaque chaîne dans Commerce et la chaîne par défaut doit être attendue par l
     * 'application.
     * Ceci n'est utilisé que pour les chaines où l'application peut fournir une chaîne localisée. Ce seront typiquement des cordes qui sont affichées sur
     * affichage forcé à l'écran à la marchande ou au titulaire de la carte (comme ce qui est affiché par un ECLScreenInterface ou ECLPinPadInterface).
     *
     * @param locale The locale for the string being requested.  This can be used to support indicate which localized override should be used.
     *               Le paramètre régional pour la chaîne demandée. Ceci peut être utilisé pour prendre en charge l'indication du remplacement localisé à utiliser.
     * @param key    The key for the string being requested.  This is what identifies which string is being requested.
     *               La clé pour la chaîne demandée. Ceci est ce qui identifie quelle chaîne est demandée.
     * @return The localized string, or null if this object has no override for the given key.
     * La chaîne localisée, ou null si cet objet n'a pas de remplacement pour la clé donnée.
     */
    public String retrieveString(Locale locale, String key);
}
