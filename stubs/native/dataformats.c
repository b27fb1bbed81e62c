/*
 * Stand-in for the native "dataformats" library that StoreAndForwardFactory loads: the JSON reading
 * and writing the hostmodule-api and saf stand-ins share (see dataformats.h).
 */
#include "dataformats.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *skip_space(const char *p) {
    while (p != NULL && (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')) {
        p++;
    }
    return p;
}

/* p is at the opening quote; returns the character after the closing one. */
static const char *skip_string(const char *p) {
    for (p++; *p != '\0' && *p != '"'; p++) {
        if (*p == '\\' && p[1] != '\0') {
            p++;
        }
    }
    return *p == '"' ? p + 1 : NULL;
}

static const char *skip_value(const char *p) {
    p = skip_space(p);
    if (*p == '"') {
        return skip_string(p);
    }
    if (*p == '{' || *p == '[') {
        int depth = 0;
        while (*p != '\0') {
            if (*p == '"') {
                if ((p = skip_string(p)) == NULL) {
                    return NULL;
                }
                continue;
            }
            if (*p == '{' || *p == '[') {
                depth++;
            } else if ((*p == '}' || *p == ']') && --depth == 0) {
                return p + 1;
            }
            p++;
        }
        return NULL;
    }
    while (*p != '\0' && strchr(",}] \t\r\n", *p) == NULL) {
        p++;
    }
    return p;
}

const char *df_json_find(const char *json, const char *path) {
    const char *p = skip_space(json);
    while (p != NULL && *path != '\0') {
        const char *dot = strchr(path, '.');
        size_t segment = dot != NULL ? (size_t) (dot - path) : strlen(path);
        const char *found = NULL;
        if (*p != '{') {
            return NULL;
        }
        p = skip_space(p + 1);
        while (found == NULL && p != NULL && *p == '"') {
            const char *key = p + 1;
            const char *end = skip_string(p);
            if (end == NULL) {
                return NULL;
            }
            p = skip_space(end);
            if (*p != ':') {
                return NULL;
            }
            p = skip_space(p + 1);
            if ((size_t) (end - 1 - key) == segment && strncmp(key, path, segment) == 0) {
                found = p;
            } else {
                p = skip_space(skip_value(p));
                if (p != NULL && *p == ',') {
                    p = skip_space(p + 1);
                }
            }
        }
        p = found;
        path += segment;
        if (*path == '.') {
            path++;
        }
    }
    return p;
}

char *df_json_copy(const char *value) {
    const char *end = value != NULL ? skip_value(value) : NULL;
    return end != NULL ? strndup(value, (size_t) (end - value)) : NULL;
}

char *df_json_text(const char *value) {
    const char *end = value != NULL && *value == '"' ? skip_string(value) : NULL;
    return end != NULL ? strndup(value + 1, (size_t) (end - value - 2)) : NULL;
}

int df_json_equals(const char *value, const char *text) {
    size_t length = strlen(text);
    return value != NULL && *value == '"' && strncmp(value + 1, text, length) == 0 && value[length + 1] == '"';
}

long long df_json_number(const char *value, long long fallback) {
    return value != NULL && (*value == '-' || (*value >= '0' && *value <= '9')) ? strtoll(value, NULL, 10) : fallback;
}

void df_printf(df_buffer *buffer, const char *format, ...) {
    va_list args;
    va_start(args, format);
    int needed = vsnprintf(NULL, 0, format, args);
    va_end(args);
    if (buffer->length + (size_t) needed + 1 > buffer->capacity) {
        buffer->capacity = (buffer->length + (size_t) needed + 1) * 2;
        buffer->text = realloc(buffer->text, buffer->capacity);
    }
    va_start(args, format);
    vsnprintf(buffer->text + buffer->length, (size_t) needed + 1, format, args);
    va_end(args);
    buffer->length += (size_t) needed;
}
