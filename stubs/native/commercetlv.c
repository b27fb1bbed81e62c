/*
 * Stand-in for the native "commercetlv" library that TlvDictionaryTranslator loads.
 * c_translateToString takes a flat array of alternating tag and value strings (both hex) and returns
 * the TLV encoding as one hex string: tag, then the BER length of the value in bytes, then the value.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

static size_t append_length(char *out, size_t value_bytes) {
    if (value_bytes < 0x80) {
        return (size_t) sprintf(out, "%02X", (unsigned) value_bytes);
    }
    if (value_bytes <= 0xFF) {
        return (size_t) sprintf(out, "81%02X", (unsigned) value_bytes);
    }
    return (size_t) sprintf(out, "82%04X", (unsigned) (value_bytes & 0xFFFF));
}

JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_TlvDictionaryTranslator_c_1translateToString(JNIEnv *env, jclass cls, jobjectArray entries) {
    (void) cls;
    jsize count = entries == NULL ? 0 : (*env)->GetArrayLength(env, entries);
    size_t capacity = 1;
    for (jsize i = 0; i < count; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, entries, i);
        if (s != NULL) {
            capacity += (size_t) (*env)->GetStringUTFLength(env, s) + 6;
            (*env)->DeleteLocalRef(env, s);
        }
    }
    char *out = malloc(capacity);
    if (out == NULL) {
        return NULL;
    }
    size_t pos = 0;
    for (jsize i = 0; i + 1 < count; i += 2) {
        jstring tag = (jstring) (*env)->GetObjectArrayElement(env, entries, i);
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, entries, i + 1);
        if (tag != NULL && value != NULL) {
            const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
            const char *v = (*env)->GetStringUTFChars(env, value, NULL);
            size_t tl = strlen(t), vl = strlen(v);
            memcpy(out + pos, t, tl);
            pos += tl;
            pos += append_length(out + pos, vl / 2);
            memcpy(out + pos, v, vl);
            pos += vl;
            (*env)->ReleaseStringUTFChars(env, tag, t);
            (*env)->ReleaseStringUTFChars(env, value, v);
        }
        if (tag != NULL) (*env)->DeleteLocalRef(env, tag);
        if (value != NULL) (*env)->DeleteLocalRef(env, value);
    }
    out[pos] = '\0';
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
