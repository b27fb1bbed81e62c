/*
 * Stand-in for the native "hostmodule-api" library that StoreAndForwardFactory loads. It holds the
 * HostModuleApiJniBridge validator the program calls (RequestTransaction.Builder.build): the
 * request is well formed when it is a transaction request naming both a transaction and a tender.
 * The answer is the ECLCommerceError.Codes name the Java side reads.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include "dataformats.h"

JNIEXPORT jstring JNICALL
Java_com_fenterio_spp_hostmodule_api_HostModuleApiJniBridge_validateRequestTransaction(JNIEnv *env, jclass cls, jstring holder) {
    (void) cls;
    const char *code = "ECLJniJsonUnableToParse";
    const char *json = holder != NULL ? (*env)->GetStringUTFChars(env, holder, NULL) : NULL;
    const char *request = json != NULL ? df_json_find(json, "objectToSerialize") : NULL;
    if (request != NULL && *request == '{') {
        if (!df_json_equals(df_json_find(request, "requestType"), "TRANSACTION")) {
            code = "ECLRequestConstructionParameterMissingType";
        } else if (df_json_find(request, "transaction") == NULL) {
            code = "ECLRequestConstructionParameterMissing";
        } else if (df_json_find(request, "tender") == NULL) {
            code = "ECLRequestConstructionParameterMissingPaymentDetail";
        } else {
            code = "ECLNone";
        }
    }
    if (json != NULL) {
        (*env)->ReleaseStringUTFChars(env, holder, json);
    }
    return (*env)->NewStringUTF(env, code);
}
