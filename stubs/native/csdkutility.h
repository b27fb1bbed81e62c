/*
 * Stand-in for the native "csdkutility" library of the store-and-forward engine: the waiting
 * callback that carries one answer from the Java gateway adapter back to the engine, and the time
 * text the engine writes.
 */
#ifndef CSDKUTILITY_H
#define CSDKUTILITY_H

#include <time.h>

typedef struct cu_callback cu_callback;

/* A callback waits for exactly one answer; its address is the pointer handed to Java. */
cu_callback *cu_callback_new(void);

/* Records the answer (json is copied, may be NULL). Later answers to the same callback are ignored. */
void cu_callback_complete(cu_callback *callback, int succeeded, const char *json, int detail);

/*
 * Waits up to timeout_seconds for the answer. Returns 1 when it came, with *json a copy the caller
 * frees. Either side may finish first; the callback is freed by the last one.
 */
int cu_callback_wait(cu_callback *callback, int timeout_seconds, int *succeeded, char **json, int *detail);

/* Writes time in the form the Java side reads dates ("yyyy-MM-dd HH:mm:ss", local time). */
void cu_format_time(time_t time, char out[20]);

#endif
