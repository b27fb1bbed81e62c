/*
 * Stand-in for the native "csdkutility" library that StoreAndForwardFactory (and RbaOperation)
 * load: the small utilities the store-and-forward stand-in needs (see csdkutility.h).
 */
#include "csdkutility.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

struct cu_callback {
    pthread_mutex_t lock;
    pthread_cond_t answered;
    int references;
    int done;
    int succeeded;
    int detail;
    char *json;
};

static void release(cu_callback *callback) {
    int last = --callback->references == 0;
    pthread_mutex_unlock(&callback->lock);
    if (last) {
        pthread_mutex_destroy(&callback->lock);
        pthread_cond_destroy(&callback->answered);
        free(callback->json);
        free(callback);
    }
}

cu_callback *cu_callback_new(void) {
    cu_callback *callback = calloc(1, sizeof(cu_callback));
    pthread_mutex_init(&callback->lock, NULL);
    pthread_cond_init(&callback->answered, NULL);
    callback->references = 2;
    return callback;
}

void cu_callback_complete(cu_callback *callback, int succeeded, const char *json, int detail) {
    pthread_mutex_lock(&callback->lock);
    if (callback->done) {
        pthread_mutex_unlock(&callback->lock);
        return;
    }
    callback->done = 1;
    callback->succeeded = succeeded;
    callback->detail = detail;
    callback->json = json != NULL ? strdup(json) : NULL;
    pthread_cond_signal(&callback->answered);
    release(callback);
}

int cu_callback_wait(cu_callback *callback, int timeout_seconds, int *succeeded, char **json, int *detail) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += timeout_seconds;
    pthread_mutex_lock(&callback->lock);
    while (!callback->done && pthread_cond_timedwait(&callback->answered, &callback->lock, &until) == 0) {
    }
    int done = callback->done;
    *succeeded = done && callback->succeeded;
    *detail = callback->detail;
    *json = callback->json;
    callback->json = NULL;
    release(callback);
    return done;
}

void cu_format_time(time_t time, char out[20]) {
    struct tm parts;
    localtime_r(&time, &parts);
    strftime(out, 20, "%Y-%m-%d %H:%M:%S", &parts);
}
