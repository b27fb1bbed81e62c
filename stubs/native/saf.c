/*
 * Stand-in for the native store-and-forward engine ("saf" library) that StoreAndForwardFactory
 * loads: the natives of StoreAndForwardFactory, StoreAndForward, JniGatewayAdapter and
 * JavaNetworkChecker. Each StoreAndForward keeps its mode, limits and stored transactions in
 * memory (no database). It authorizes offline within the limits, forwards the stored transactions
 * through the Java gateway adapter when asked, tells the listener the disposition of each and
 * builds the report from what it holds. Objects cross as the wrapped JSON of JsonUtility.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include "csdkutility.h"
#include "dataformats.h"

#define ANSWER_TIMEOUT_SECONDS 60
#define TRANSACTION "objectToSerialize.transaction.objectToSerialize"
#define STRING "Ljava/lang/String;"

typedef struct {
    int saf_id;
    char *request;          /* wrapped RequestTransaction */
    char *offline_outcome;  /* wrapped ECLTransactionOutcome of the offline authorization */
    char *online_outcome;   /* wrapped ECLTransactionOutcome from the gateway, once forwarded */
    char *client_id;        /* JSON text of the transaction's clientTransactionIdentifier: the key */
    long long amount;       /* total in minor units */
    const char *disposition;
    int did_attempt_online;
    int removed;
    time_t created;
    time_t last_attempt;
} stored_transaction;

typedef struct engine {
    jobject self;
    jobject gateway;
    jobject listener;
    jobject logger;
    pthread_mutex_t lock;
    const char *mode;
    int status_duration_seconds;
    int offline_after_error;
    time_t offline_since;
    int limits_set;
    long long max_count;
    long long max_amount;   /* -1: not set */
    long long max_total;    /* -1: not set */
    int min_delay_ms;
    stored_transaction **stored;
    size_t count;
    size_t capacity;
    int next_saf_id;
    char *account_information;
    char *terminal_configuration;
    struct engine *next;
} engine;

static engine *engines;
static pthread_mutex_t engines_lock = PTHREAD_MUTEX_INITIALIZER;
static int factory_initialized;
static int network_available = 1;

static engine *find_engine(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&engines_lock);
    engine *e = engines;
    while (e != NULL && !(*env)->IsSameObject(env, e->self, self)) {
        e = e->next;
    }
    pthread_mutex_unlock(&engines_lock);
    return e;
}

static char *from_java(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

static jstring to_java(JNIEnv *env, const char *text) {
    return text != NULL ? (*env)->NewStringUTF(env, text) : NULL;
}

/* Java exceptions thrown by a callback are printed and cleared, and count as a failed call. */
static int java_threw(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) {
        return 0;
    }
    (*env)->ExceptionDescribe(env);
    return 1;
}

static jmethodID method(JNIEnv *env, jobject target, const char *name, const char *signature) {
    jclass type = (*env)->GetObjectClass(env, target);
    jmethodID id = (*env)->GetMethodID(env, type, name, signature);
    (*env)->DeleteLocalRef(env, type);
    return id;
}

static void engine_log(JNIEnv *env, engine *e, const char *level, const char *format, ...) {
    char message[512];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof(message), format, args);
    va_end(args);
    jclass levels = (*env)->FindClass(env, "com/fenterio/commerce/saf/LoggingAdapter$LogLevel");
    jfieldID field = (*env)->GetStaticFieldID(env, levels, level, "Lcom/fenterio/commerce/saf/LoggingAdapter$LogLevel;");
    jobject logLevel = (*env)->GetStaticObjectField(env, levels, field);
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallVoidMethod(env, e->logger,
                           method(env, e->logger, "log", "(Lcom/fenterio/commerce/saf/LoggingAdapter$LogLevel;" STRING ")V"),
                           logLevel, text);
    java_threw(env);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, logLevel);
    (*env)->DeleteLocalRef(env, levels);
}

static char *error_json(const char *code) {
    df_buffer json = {0};
    df_printf(&json, "{\"objectToSerialize\":{\"code\":\"%s\"},"
                     "\"fullyQualifiedClassName\":\"com.fenterio.commerce.ECLCommerceError\",\"simpleClassName\":\"ECLCommerceError\"}",
              code);
    return json.text;
}

/* A wrapped ECLTransactionOutcome. The result is an enum name, the others JSON text; NULL leaves a part out. */
static char *outcome_json(const char *result, const char *amount, const char *transaction_id, const char *error) {
    char date[20];
    df_buffer json = {0};
    cu_format_time(time(NULL), date);
    df_printf(&json, "{\"objectToSerialize\":{\"date\":\"%s\"", date);
    if (result != NULL) {
        df_printf(&json, ",\"authorizationResult\":\"%s\"", result);
    }
    if (amount != NULL) {
        df_printf(&json, ",\"amountAuthorized\":%s", amount);
    }
    if (transaction_id != NULL) {
        df_printf(&json, ",\"transactionId\":%s", transaction_id);
    }
    if (error != NULL) {
        df_printf(&json, ",\"error\":%s", error);
    }
    df_printf(&json, "},\"fullyQualifiedClassName\":\"com.fenterio.commerce.ECLTransactionOutcome\","
                     "\"simpleClassName\":\"ECLTransactionOutcome\"}");
    return json.text;
}

static char *declined_outcome(const char *code) {
    char *error = error_json(code);
    char *outcome = outcome_json(NULL, NULL, NULL, error);
    free(error);
    return outcome;
}

static int is_pending(const stored_transaction *t) {
    return !t->removed && strcmp(t->disposition, "PENDING") == 0;
}

static stored_transaction *find_stored(engine *e, const char *client_id) {
    for (size_t i = 0; client_id != NULL && i < e->count; i++) {
        if (!e->stored[i]->removed && strcmp(e->stored[i]->client_id, client_id) == 0) {
            return e->stored[i];
        }
    }
    return NULL;
}

/*
 * Calls a gateway adapter method whose last argument is the callback pointer and waits for the
 * answer that comes back through the JniGatewayAdapter natives below. Returns whether it succeeded;
 * *answer holds the JSON that came with it (the caller frees it).
 */
static int ask_gateway(JNIEnv *env, engine *e, const char *name, const char *signature, jvalue *args, int count,
                       char **answer, int *detail) {
    cu_callback *callback = cu_callback_new();
    int succeeded = 0;
    args[count].j = (jlong) (intptr_t) callback;
    (*env)->CallVoidMethodA(env, e->gateway, method(env, e->gateway, name, signature), args);
    int threw = java_threw(env);
    if (!cu_callback_wait(callback, threw ? 0 : ANSWER_TIMEOUT_SECONDS, &succeeded, answer, detail)) {
        engine_log(env, e, "ERROR", "StoreAndForward: no answer from the gateway to %s", name);
    }
    return succeeded;
}

static void notify_processed(JNIEnv *env, engine *e, const char *request, const char *final_outcome,
                             const char *offline_outcome, const char *disposition) {
    char *offline_result = df_json_text(df_json_find(offline_outcome, "objectToSerialize.authorizationResult"));
    jstring values[4] = {to_java(env, request), to_java(env, final_outcome),
                         to_java(env, offline_result != NULL ? offline_result : "UNSET"), to_java(env, disposition)};
    (*env)->CallVoidMethod(env, e->listener,
                           method(env, e->listener, "offlineTransactionProcessed", "(" STRING STRING STRING STRING ")V"),
                           values[0], values[1], values[2], values[3]);
    java_threw(env);
    for (int i = 0; i < 4; i++) {
        (*env)->DeleteLocalRef(env, values[i]);
    }
    free(offline_result);
}

static const char *online_disposition(const char *result) {
    if (df_json_equals(result, "APPROVED")) {
        return "APPROVED_ONLINE";
    }
    if (df_json_equals(result, "PARTIALLY_APPROVED")) {
        return "PARTIALLY_APPROVED_ONLINE";
    }
    if (result == NULL || df_json_equals(result, "UNSET") || df_json_equals(result, "UNKNOWN")) {
        return "ERROR_ONLINE";
    }
    return "DECLINED_ONLINE";
}

/*
 * Sends one stored transaction online and returns the final outcome. When an online attempt was
 * made before the offline authorization, the gateway is searched first and a transaction it
 * already holds is not sent again.
 */
static char *forward(JNIEnv *env, engine *e, const char *request, int did_attempt_online, const char **disposition) {
    char *answer = NULL;
    char *outcome = NULL;
    int detail = 0;
    jvalue args[2];
    jstring jrequest = to_java(env, request);
    args[0].l = jrequest;
    if (did_attempt_online && ask_gateway(env, e, "search", "(" STRING "J)V", args, 1, &answer, &detail)) {
        const char *found = df_json_find(answer, "objectToSerialize");
        char *result = df_json_text(df_json_find(found, "authorizationResult"));
        char *amount = df_json_copy(df_json_find(found, "amountAuthorized"));
        char *identifier = df_json_copy(df_json_find(found, "identifier"));
        outcome = outcome_json(result != NULL ? result : "UNKNOWN", amount, identifier, NULL);
        *disposition = online_disposition(df_json_find(found, "authorizationResult"));
        free(result);
        free(amount);
        free(identifier);
    } else {
        free(answer);
        answer = NULL;
        if (ask_gateway(env, e, "processTransaction", "(" STRING "J)V", args, 1, &answer, &detail)) {
            outcome = answer;
            answer = NULL;
            *disposition = online_disposition(df_json_find(outcome, "objectToSerialize.authorizationResult"));
        } else {
            char *error = answer != NULL ? NULL : error_json("ECLTransactionFailure");
            outcome = outcome_json(NULL, NULL, NULL, answer != NULL ? answer : error);
            *disposition = "ERROR_ONLINE";
            free(error);
        }
    }
    free(answer);
    (*env)->DeleteLocalRef(env, jrequest);
    return outcome;
}

/* ---- StoreAndForwardFactory ---- */

JNIEXPORT jboolean JNICALL
Java_com_fenterio_commerce_saf_StoreAndForwardFactory_initialize_1(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    factory_initialized = 1;
    return JNI_TRUE;
}

/* ---- StoreAndForward ---- */

JNIEXPORT jboolean JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_initialize_1(JNIEnv *env, jobject self, jobject gateway, jobject listener,
                                                            jobject logger) {
    if (!factory_initialized || gateway == NULL || listener == NULL || logger == NULL || find_engine(env, self) != NULL) {
        return JNI_FALSE;
    }
    engine *e = calloc(1, sizeof(engine));
    e->self = (*env)->NewGlobalRef(env, self);
    e->gateway = (*env)->NewGlobalRef(env, gateway);
    e->listener = (*env)->NewGlobalRef(env, listener);
    e->logger = (*env)->NewGlobalRef(env, logger);
    pthread_mutex_init(&e->lock, NULL);
    e->mode = "NONE";
    e->max_amount = -1;
    e->max_total = -1;
    e->next_saf_id = 1;
    pthread_mutex_lock(&engines_lock);
    e->next = engines;
    engines = e;
    pthread_mutex_unlock(&engines_lock);

    jstring path = (*env)->CallObjectMethod(env, listener, method(env, listener, "getDatabasePath", "()" STRING));
    java_threw(env);
    char *database = from_java(env, path);
    engine_log(env, e, "INFO", "StoreAndForward: transactions are kept in memory (database path %s)",
               database != NULL ? database : "none");
    free(database);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_shutdown_1(JNIEnv *env, jobject self) {
    engine *e = find_engine(env, self);
    if (e == NULL) {
        return;
    }
    pthread_mutex_lock(&engines_lock);
    engine **link = &engines;
    while (*link != e) {
        link = &(*link)->next;
    }
    *link = e->next;
    pthread_mutex_unlock(&engines_lock);
    for (size_t i = 0; i < e->count; i++) {
        stored_transaction *t = e->stored[i];
        free(t->request);
        free(t->offline_outcome);
        free(t->online_outcome);
        free(t->client_id);
        free(t);
    }
    free(e->stored);
    free(e->account_information);
    free(e->terminal_configuration);
    (*env)->DeleteGlobalRef(env, e->self);
    (*env)->DeleteGlobalRef(env, e->gateway);
    (*env)->DeleteGlobalRef(env, e->listener);
    (*env)->DeleteGlobalRef(env, e->logger);
    pthread_mutex_destroy(&e->lock);
    free(e);
}

/* Nothing is encrypted in memory: a key is taken when it is not empty. */
JNIEXPORT jboolean JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_changeDbEncryptionKey_1(JNIEnv *env, jobject self, jbyteArray key) {
    return find_engine(env, self) != NULL && key != NULL && (*env)->GetArrayLength(env, key) > 0;
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_setStoreAndForwardMode_1(JNIEnv *env, jobject self, jstring jmode,
                                                                        jint statusDurationSeconds) {
    static const char *modes[] = {"NONE", "FORCE", "AUTO"};
    engine *e = find_engine(env, self);
    char *name = from_java(env, jmode);
    for (int i = 0; e != NULL && name != NULL && i < 3; i++) {
        if (strcmp(name, modes[i]) == 0) {
            pthread_mutex_lock(&e->lock);
            e->mode = modes[i];
            e->status_duration_seconds = statusDurationSeconds;
            e->offline_after_error = 0;
            pthread_mutex_unlock(&e->lock);
        }
    }
    free(name);
}

JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_getStoreAndForwardMode_1(JNIEnv *env, jobject self) {
    engine *e = find_engine(env, self);
    return (*env)->NewStringUTF(env, e != NULL ? e->mode : "NONE");
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_setTransactionLimits_1(JNIEnv *env, jobject self, jstring jlimits) {
    engine *e = find_engine(env, self);
    char *json = from_java(env, jlimits);
    const char *limits = json != NULL ? df_json_find(json, "objectToSerialize") : NULL;
    if (e != NULL && limits != NULL) {
        pthread_mutex_lock(&e->lock);
        e->max_count = df_json_number(df_json_find(limits, "maximumTotalUnprocessedTransactionCount"), 0);
        e->max_amount = df_json_number(df_json_find(limits, "maximumIndividualTransactionAmount.amount"), -1);
        e->max_total = df_json_number(df_json_find(limits, "maximumTotalUnprocessedTransactionAmount.amount"), -1);
        e->min_delay_ms = (int) df_json_number(df_json_find(limits, "minimumMillisecondDelayBetweenTransactions"), 0);
        e->limits_set = 1;
        pthread_mutex_unlock(&e->lock);
    }
    free(json);
}

/* FORCE always authorizes offline; AUTO after a network error, for the mode's duration when one was given. */
JNIEXPORT jboolean JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_isAuthorizing_1(JNIEnv *env, jobject self) {
    engine *e = find_engine(env, self);
    if (e == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&e->lock);
    int authorizing = strcmp(e->mode, "FORCE") == 0 ||
                      (strcmp(e->mode, "AUTO") == 0 && e->offline_after_error &&
                       (e->status_duration_seconds <= 0 || time(NULL) < e->offline_since + e->status_duration_seconds));
    pthread_mutex_unlock(&e->lock);
    return authorizing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_updateAutoAuthorize_1(JNIEnv *env, jobject self, jstring jerror) {
    engine *e = find_engine(env, self);
    char *json = from_java(env, jerror);
    int offline = 0;
    if (e != NULL && json != NULL) {
        int network = df_json_equals(df_json_find(json, "simpleClassName"), "ECLTransportError") ||
                      df_json_equals(df_json_find(json, "objectToSerialize.code"), "ECLTransactionNetworkUnavailable");
        pthread_mutex_lock(&e->lock);
        if (strcmp(e->mode, "AUTO") == 0 && network) {
            e->offline_after_error = 1;
            e->offline_since = time(NULL);
        }
        offline = strcmp(e->mode, "FORCE") == 0 || (strcmp(e->mode, "AUTO") == 0 && network);
        pthread_mutex_unlock(&e->lock);
    }
    free(json);
    return offline ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_onlineSucceeded_1(JNIEnv *env, jobject self) {
    engine *e = find_engine(env, self);
    if (e != NULL) {
        pthread_mutex_lock(&e->lock);
        e->offline_after_error = 0;
        pthread_mutex_unlock(&e->lock);
    }
}

/*
 * Approves offline and stores the transaction when the mode allows it, the limits are set, the
 * gateway can authorize it later and it stays within the limits; otherwise the outcome carries the
 * error and nothing is stored.
 */
JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_authorizeTransaction_1(JNIEnv *env, jobject self, jstring jrequest,
                                                                      jboolean didAttemptOnline) {
    engine *e = find_engine(env, self);
    if (e == NULL) {
        char *outcome = declined_outcome("ECLOfflineTransactionStorageFailure");
        jstring result = to_java(env, outcome);
        free(outcome);
        return result;
    }
    char *request = from_java(env, jrequest);
    char *client_id = df_json_copy(df_json_find(request, TRANSACTION ".clientTransactionIdentifier"));
    char *total = df_json_copy(df_json_find(request, TRANSACTION ".total"));
    long long amount = df_json_number(df_json_find(request, TRANSACTION ".total.amount"), 0);
    const char *code = NULL;

    jboolean canAuthorize = (*env)->CallBooleanMethod(env, e->gateway, method(env, e->gateway, "canAuthorize", "(" STRING ")Z"), jrequest);
    if (java_threw(env)) {
        canAuthorize = JNI_FALSE;
    }

    pthread_mutex_lock(&e->lock);
    long long pending_count = 0;
    long long pending_total = 0;
    for (size_t i = 0; i < e->count; i++) {
        if (is_pending(e->stored[i])) {
            pending_count++;
            pending_total += e->stored[i]->amount;
        }
    }
    if (strcmp(e->mode, "NONE") == 0 || !canAuthorize) {
        code = "ECLOfflineTransactionNotSupported";
    } else if (!e->limits_set) {
        code = "ECLOfflineTransactionLimitsNotConfigured";
    } else if (client_id == NULL) {
        code = "ECLOfflineMissingTransactionIdentifiers";
    } else if (e->max_amount >= 0 && amount > e->max_amount) {
        code = "ECLOfflineTransactionAmountTooLarge";
    } else if (pending_count >= e->max_count) {
        code = "ECLOfflineTransactionCountExceeded";
    } else if (e->max_total >= 0 && pending_total + amount > e->max_total) {
        code = "ECLOfflineTotalTransactionAmountExceeded";
    }
    char *outcome = code != NULL ? declined_outcome(code) : outcome_json("APPROVED_OFFLINE", total, NULL, NULL);
    int saf_id = 0;
    if (code == NULL) {
        stored_transaction *t = calloc(1, sizeof(stored_transaction));
        t->saf_id = saf_id = e->next_saf_id++;
        t->request = request;
        t->offline_outcome = strdup(outcome);
        t->client_id = client_id;
        t->amount = amount;
        t->disposition = "PENDING";
        t->did_attempt_online = didAttemptOnline;
        t->created = time(NULL);
        if (e->count == e->capacity) {
            e->capacity = e->capacity * 2 + 8;
            e->stored = realloc(e->stored, e->capacity * sizeof(stored_transaction *));
        }
        e->stored[e->count++] = t;
        request = NULL;
        client_id = NULL;
    }
    pthread_mutex_unlock(&e->lock);

    if (code != NULL) {
        engine_log(env, e, "INFO", "StoreAndForward: not authorized offline: %s", code);
    } else {
        engine_log(env, e, "DEBUG", "StoreAndForward: authorized offline and stored as %d", saf_id);
    }
    jstring result = to_java(env, outcome);
    free(outcome);
    free(request);
    free(client_id);
    free(total);
    return result;
}

/*
 * Keeps the final form of a stored transaction (with its compressed signature). A transaction whose
 * final outcome is no approval is not forwarded.
 */
JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_finalizeTransaction_1(JNIEnv *env, jobject self, jstring jrequest,
                                                                     jstring joutcome) {
    engine *e = find_engine(env, self);
    char *request = from_java(env, jrequest);
    char *outcome = from_java(env, joutcome);
    char *client_id = df_json_copy(df_json_find(request, TRANSACTION ".clientTransactionIdentifier"));
    if (e != NULL) {
        const char *result = df_json_find(outcome, "objectToSerialize.authorizationResult");
        pthread_mutex_lock(&e->lock);
        stored_transaction *t = find_stored(e, client_id);
        if (t != NULL && is_pending(t)) {
            char *old_request = t->request;
            char *old_outcome = t->offline_outcome;
            t->request = request;
            t->offline_outcome = outcome;
            request = old_request;
            outcome = old_outcome;
            t->removed = !df_json_equals(result, "APPROVED_OFFLINE") && !df_json_equals(result, "APPROVED") &&
                         !df_json_equals(result, "PARTIALLY_APPROVED");
        }
        pthread_mutex_unlock(&e->lock);
    }
    free(request);
    free(outcome);
    free(client_id);
}

/*
 * A transaction not yet forwarded is dropped. One approved online is voided or refunded through
 * the gateway (search, then negate) and the listener is told the new disposition. The answer is
 * the error, or JSON null when the reversal is done.
 */
JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_reverseTransaction_1(JNIEnv *env, jobject self, jstring jrequest,
                                                                    jstring joutcome) {
    (void) joutcome;
    engine *e = find_engine(env, self);
    char *request = from_java(env, jrequest);
    char *client_id = df_json_copy(df_json_find(request, TRANSACTION ".clientTransactionIdentifier"));
    const char *code = e != NULL ? "ECLTransactionFailure" : "ECLOfflineTransactionStorageFailure";
    stored_transaction *t = NULL;
    char *stored_request = NULL;
    char *online_outcome = NULL;
    char *offline_outcome = NULL;
    if (e != NULL) {
        pthread_mutex_lock(&e->lock);
        t = find_stored(e, client_id);
        if (t != NULL && is_pending(t)) {
            t->removed = 1;
            code = NULL;
        } else if (t != NULL && (strcmp(t->disposition, "APPROVED_ONLINE") == 0 ||
                                 strcmp(t->disposition, "PARTIALLY_APPROVED_ONLINE") == 0)) {
            stored_request = strdup(t->request);
            online_outcome = strdup(t->online_outcome);
            offline_outcome = strdup(t->offline_outcome);
        } else if (t != NULL) {
            code = NULL;
        }
        pthread_mutex_unlock(&e->lock);
    }
    if (stored_request != NULL) {
        char *search_result = NULL;
        char *negate_outcome = NULL;
        int negate_type = 0;
        jvalue args[3];
        jstring jstored = to_java(env, stored_request);
        args[0].l = jstored;
        int found = ask_gateway(env, e, "search", "(" STRING "J)V", args, 1, &search_result, &negate_type);
        int negated = 0;
        if (found) {
            jstring jresult = to_java(env, search_result);
            args[0].l = jresult;
            args[1].l = jstored;
            negated = ask_gateway(env, e, "negateTransaction", "(" STRING STRING "J)V", args, 2, &negate_outcome, &negate_type);
            (*env)->DeleteLocalRef(env, jresult);
        }
        const char *disposition = negated ? (negate_type == 1 ? "APPROVED_ONLINE_REFUNDED" : "APPROVED_ONLINE_VOIDED")
                                          : (negate_type == 1 ? "APPROVED_ONLINE_FAILED_TO_REFUND" : "APPROVED_ONLINE_FAILED_TO_VOID");
        pthread_mutex_lock(&e->lock);
        t->disposition = disposition;
        pthread_mutex_unlock(&e->lock);
        notify_processed(env, e, stored_request, negated ? negate_outcome : online_outcome, offline_outcome, disposition);
        code = negated ? NULL : "ECLTransactionFailure";
        (*env)->DeleteLocalRef(env, jstored);
        free(search_result);
        free(negate_outcome);
    }
    char *error = code != NULL ? error_json(code) : NULL;
    jstring result = to_java(env, error != NULL ? error : "null");
    free(error);
    free(request);
    free(client_id);
    free(stored_request);
    free(online_outcome);
    free(offline_outcome);
    return result;
}

/*
 * Pings the gateway, then sends each pending transaction in the order stored, waiting the limits'
 * minimum delay between two, and tells the listener each disposition.
 */
JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_processOnline_1(JNIEnv *env, jobject self) {
    engine *e = find_engine(env, self);
    if (e == NULL) {
        return;
    }
    if (!network_available) {
        engine_log(env, e, "INFO", "StoreAndForward: no network, nothing forwarded");
        return;
    }
    pthread_mutex_lock(&e->lock);
    stored_transaction **pending = malloc((e->count + 1) * sizeof(stored_transaction *));
    size_t count = 0;
    for (size_t i = 0; i < e->count; i++) {
        if (is_pending(e->stored[i])) {
            pending[count++] = e->stored[i];
        }
    }
    int min_delay_ms = e->min_delay_ms;
    pthread_mutex_unlock(&e->lock);

    char *answer = NULL;
    int detail = 0;
    jvalue args[1];
    if (count > 0 && !ask_gateway(env, e, "ping", "(J)V", args, 0, &answer, &detail)) {
        char *error = error_json("ECLTransactionNetworkUnavailable");
        jstring jerror = to_java(env, error);
        (*env)->CallVoidMethod(env, e->listener, method(env, e->listener, "onError", "(" STRING ")V"), jerror);
        java_threw(env);
        (*env)->DeleteLocalRef(env, jerror);
        free(error);
        count = 0;
    }
    free(answer);

    for (size_t i = 0; i < count; i++) {
        stored_transaction *t = pending[i];
        pthread_mutex_lock(&e->lock);
        int still_pending = is_pending(t);
        char *request = still_pending ? strdup(t->request) : NULL;
        int did_attempt_online = t->did_attempt_online;
        if (still_pending) {
            t->last_attempt = time(NULL);
        }
        pthread_mutex_unlock(&e->lock);
        if (!still_pending) {
            continue;
        }
        if (i > 0 && min_delay_ms > 0) {
            usleep((useconds_t) min_delay_ms * 1000);
        }
        const char *disposition = "ERROR_ONLINE";
        char *outcome = forward(env, e, request, did_attempt_online, &disposition);
        pthread_mutex_lock(&e->lock);
        free(t->online_outcome);
        t->online_outcome = strdup(outcome);
        t->disposition = disposition;
        char *offline_outcome = strdup(t->offline_outcome);
        pthread_mutex_unlock(&e->lock);
        engine_log(env, e, "DEBUG", "StoreAndForward: %d forwarded: %s", t->saf_id, disposition);
        notify_processed(env, e, request, outcome, offline_outcome, disposition);
        free(request);
        free(outcome);
        free(offline_outcome);
    }
    free(pending);
}

static void write_value(df_buffer *json, const char *name, const char *value) {
    if (value != NULL) {
        char *copy = df_json_copy(value);
        df_printf(json, ",\"%s\":%s", name, copy);
        free(copy);
    }
}

static void write_summaries(df_buffer *json, engine *e, const char *name, const char *dispositions) {
    char date[20];
    int first = 1;
    df_printf(json, "\"%s\":{\"transactions\":[", name);
    for (size_t i = 0; i < e->count; i++) {
        stored_transaction *t = e->stored[i];
        char wanted[48];
        snprintf(wanted, sizeof(wanted), " %s ", t->disposition);
        if (t->removed || strstr(dispositions, wanted) == NULL) {
            continue;
        }
        cu_format_time(t->created, date);
        df_printf(json, "%s{\"safId\":\"%d\",\"finalDisposition\":\"%s\",\"originalDateTime\":\"%s\"",
                  first ? "" : ",", t->saf_id, t->disposition, date);
        first = 0;
        if (t->last_attempt != 0) {
            cu_format_time(t->last_attempt, date);
            df_printf(json, ",\"lastAttemptedOnlineDateTime\":\"%s\"", date);
        }
        write_value(json, "clientTransactionId", df_json_find(t->request, TRANSACTION ".clientTransactionIdentifier"));
        write_value(json, "type", df_json_find(t->request, TRANSACTION ".type"));
        write_value(json, "amount", df_json_find(t->request, TRANSACTION ".total"));
        write_value(json, "offlineAuthorizationResult", df_json_find(t->offline_outcome, "objectToSerialize.authorizationResult"));
        if (t->online_outcome != NULL) {
            write_value(json, "gatewayTransactionId", df_json_find(t->online_outcome, "objectToSerialize.transactionId"));
            write_value(json, "amountAuthorized", df_json_find(t->online_outcome, "objectToSerialize.amountAuthorized"));
            write_value(json, "error", df_json_find(t->online_outcome, "objectToSerialize.error"));
        }
        df_printf(json, "}");
    }
    df_printf(json, "]}");
}

JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_report_1(JNIEnv *env, jobject self) {
    engine *e = find_engine(env, self);
    if (e == NULL) {
        return (*env)->NewStringUTF(env, "null");
    }
    df_buffer json = {0};
    pthread_mutex_lock(&e->lock);
    df_printf(&json, "{\"objectToSerialize\":{");
    write_summaries(&json, e, "pendingTransactions", " PENDING ");
    df_printf(&json, ",");
    write_summaries(&json, e, "successfulTransactions", " APPROVED_ONLINE ");
    df_printf(&json, ",");
    write_summaries(&json, e, "partiallySuccessfulTransactions", " PARTIALLY_APPROVED_ONLINE ");
    df_printf(&json, ",\"unsuccessfulTransactions\":{");
    write_summaries(&json, e, "onlineFailureTransactions", " ERROR_ONLINE NOT_PROCESSED_ONLINE ");
    df_printf(&json, ",");
    write_summaries(&json, e, "offlineApproveButOnlineDeclineTransactions", " DECLINED_ONLINE ");
    df_printf(&json, ",");
    write_summaries(&json, e, "offlineDeclineButOnlineApproveTransactions",
                    " APPROVED_ONLINE_VOIDED APPROVED_ONLINE_REFUNDED APPROVED_ONLINE_FAILED_TO_VOID APPROVED_ONLINE_FAILED_TO_REFUND ");
    pthread_mutex_unlock(&e->lock);
    df_printf(&json, "}},\"fullyQualifiedClassName\":\"com.fenterio.commerce.ECLStoreAndForwardReport\","
                     "\"simpleClassName\":\"ECLStoreAndForwardReport\"}");
    jstring result = (*env)->NewStringUTF(env, json.text);
    free(json.text);
    return result;
}

static void cache(JNIEnv *env, jobject self, jstring value, int terminal) {
    engine *e = find_engine(env, self);
    if (e != NULL) {
        char *json = from_java(env, value);
        pthread_mutex_lock(&e->lock);
        char **slot = terminal ? &e->terminal_configuration : &e->account_information;
        free(*slot);
        *slot = json;
        pthread_mutex_unlock(&e->lock);
    }
}

static jstring cached(JNIEnv *env, jobject self, int terminal) {
    engine *e = find_engine(env, self);
    jstring result = NULL;
    if (e != NULL) {
        pthread_mutex_lock(&e->lock);
        const char *json = terminal ? e->terminal_configuration : e->account_information;
        result = (*env)->NewStringUTF(env, json != NULL ? json : "null");
        pthread_mutex_unlock(&e->lock);
    }
    return result != NULL ? result : (*env)->NewStringUTF(env, "null");
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_cacheAccountInformation_1(JNIEnv *env, jobject self, jstring json) {
    cache(env, self, json, 0);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_cacheTerminalConfiguration_1(JNIEnv *env, jobject self, jstring json) {
    cache(env, self, json, 1);
}

JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_retrieveCachedAccountInformation_1(JNIEnv *env, jobject self) {
    return cached(env, self, 0);
}

JNIEXPORT jstring JNICALL
Java_com_fenterio_commerce_saf_StoreAndForward_retrieveCachedTerminalConfiguration_1(JNIEnv *env, jobject self) {
    return cached(env, self, 1);
}

/* ---- JniGatewayAdapter: the gateway's answers, each for the callback pointer it was given ---- */

static void answer(JNIEnv *env, jlong pointer, int succeeded, jstring json, int detail) {
    if (pointer != 0) {
        char *text = from_java(env, json);
        cu_callback_complete((cu_callback *) (intptr_t) pointer, succeeded, text, detail);
        free(text);
    }
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_transactionDone_1(JNIEnv *env, jobject self, jlong pointer, jstring json) {
    (void) self;
    answer(env, pointer, 1, json, 0);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_transactionFailed_1(JNIEnv *env, jobject self, jlong pointer, jstring json) {
    (void) self;
    answer(env, pointer, 0, json, 0);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_negateDone_1(JNIEnv *env, jobject self, jlong pointer, jstring json,
                                                              jint negateType) {
    (void) self;
    answer(env, pointer, 1, json, negateType);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_negateFailed_1(JNIEnv *env, jobject self, jlong pointer, jstring json,
                                                                jint negateType) {
    (void) self;
    answer(env, pointer, 0, json, negateType);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_searchDone_1(JNIEnv *env, jobject self, jlong pointer, jstring json) {
    (void) self;
    answer(env, pointer, 1, json, 0);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_searchFailed_1(JNIEnv *env, jobject self, jlong pointer, jstring json) {
    (void) self;
    answer(env, pointer, 0, json, 0);
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JniGatewayAdapter_pingDone_1(JNIEnv *env, jobject self, jlong pointer, jboolean succeeded) {
    (void) self;
    answer(env, pointer, succeeded, NULL, 0);
}

/* ---- JavaNetworkChecker: processOnline forwards nothing while the network is reported lost ---- */

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JavaNetworkChecker_initialize_1(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    network_available = 1;
}

JNIEXPORT void JNICALL
Java_com_fenterio_commerce_saf_JavaNetworkChecker_updateNetworkStatus_1(JNIEnv *env, jobject self, jboolean isAvailable) {
    (void) env;
    (void) self;
    network_available = isAvailable;
}
