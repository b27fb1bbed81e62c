/*
 * Stand-in for the native "dataformats" library of the store-and-forward engine: a small reader
 * for the JSON the Java side writes (JsonUtility.toJsonWrapped) and a growing text buffer to write
 * JSON back.
 */
#ifndef DATAFORMATS_H
#define DATAFORMATS_H

#include <stddef.h>

/* The value at a dot-separated path of object keys, e.g. "objectToSerialize.total.amount", or NULL. */
const char *df_json_find(const char *json, const char *path);

/* A copy of a value's JSON text (NULL for NULL). */
char *df_json_copy(const char *value);

/* A copy of a string value's characters without the quotes, or NULL when the value is no string. */
char *df_json_text(const char *value);

/* Whether the value is the JSON string holding exactly text. */
int df_json_equals(const char *value, const char *text);

long long df_json_number(const char *value, long long fallback);

typedef struct {
    char *text;
    size_t length;
    size_t capacity;
} df_buffer;

void df_printf(df_buffer *buffer, const char *format, ...);

#endif
