/*
 * Stand-in for the native hanzi_lookup library (HanziLookupNative.recognize): recognises handwritten
 * strokes by sorting each stroke into the five stroke classes (h 横, s 竖, p 撇, n 点/捺, z 折) and looking
 * the sequence up in a stroke table that the build writes beside this library (hanzi_lookup.tsv:
 * code, weight, character; from Debian's rime-data-stroke and its character frequencies).
 * Input: (x, y) pairs; a negative x ends a stroke. Output: characters whose stroke code equals the
 * drawn sequence, most frequent first, then characters whose code starts with it.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_STROKES 64

typedef struct { char code[MAX_STROKES + 1]; int weight; char text[8]; } Entry;

static Entry *entries;
static size_t entry_count;
static pthread_once_t load_once = PTHREAD_ONCE_INIT;

static void load_table(void) {
    Dl_info info;
    char path[4096];
    if (!dladdr((void *) load_table, &info) || !info.dli_fname) return;
    snprintf(path, sizeof path, "%s", info.dli_fname);
    char *slash = strrchr(path, '/');
    snprintf(slash ? slash + 1 : path, sizeof path - (slash ? (size_t) (slash + 1 - path) : 0), "hanzi_lookup.tsv");
    FILE *file = fopen(path, "r");
    if (!file) return;
    size_t capacity = 1 << 15;
    entries = malloc(capacity * sizeof(Entry));
    char line[256];
    while (entries && fgets(line, sizeof line, file)) {
        Entry e;
        if (sscanf(line, "%64[a-z]\t%d\t%7s", e.code, &e.weight, e.text) != 3) continue;
        if (entry_count == capacity) {
            capacity *= 2;
            Entry *grown = realloc(entries, capacity * sizeof(Entry));
            if (!grown) break;
            entries = grown;
        }
        entries[entry_count++] = e;
    }
    fclose(file);
}

/* One stroke's class from its points: a sharp turn is 折, else the direction of its chord. */
static char classify(const short *xy, int points, double box) {
    double x0 = xy[0], y0 = xy[1], x1 = xy[2 * (points - 1)], y1 = xy[2 * (points - 1) + 1];
    double dx = x1 - x0, dy = y1 - y0, chord = hypot(dx, dy);
    if (chord < box * 0.12) return 'n';
    int corner = 0;
    double deviation = 0;
    for (int i = 1; i < points - 1; i++) {
        double d = fabs((xy[2 * i] - x0) * dy - (xy[2 * i + 1] - y0) * dx) / chord;
        if (d > deviation) { deviation = d; corner = i; }
    }
    if (corner && deviation > chord * 0.25) {
        double ax = xy[2 * corner] - x0, ay = xy[2 * corner + 1] - y0;
        double bx = x1 - xy[2 * corner], by = y1 - xy[2 * corner + 1];
        double cosine = (ax * bx + ay * by) / (hypot(ax, ay) * hypot(bx, by) + 1e-9);
        if (cosine < 0.5) return 'z';
    }
    double angle = atan2(dy, dx) * 180.0 / M_PI;  /* screen y grows downwards */
    if (angle > -60 && angle < 25) return 'h';
    if (angle >= 25 && angle < 65) return 'n';
    if (angle >= 65 && angle <= 115) return 's';
    if (angle > 115 || angle < -150) return 'p';
    return 's';
}

static int by_weight(const void *a, const void *b) {
    return (*(const Entry * const *) b)->weight - (*(const Entry * const *) a)->weight;
}

JNIEXPORT jobjectArray JNICALL
Java_com_luck_inputcore_core_HanziLookupNative_recognize(JNIEnv *env, jobject self, jshortArray data, jint limit) {
    pthread_once(&load_once, load_table);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jsize length = (*env)->GetArrayLength(env, data);
    jshort *values = (*env)->GetShortArrayElements(env, data, NULL);
    short *points = malloc(sizeof(short) * (length + 2));
    double minx = 1e9, miny = 1e9, maxx = -1e9, maxy = -1e9;
    for (jsize i = 0; i + 1 < length; i += 2) {
        if (values[i] < 0) continue;
        if (values[i] < minx) minx = values[i];
        if (values[i] > maxx) maxx = values[i];
        if (values[i + 1] < miny) miny = values[i + 1];
        if (values[i + 1] > maxy) maxy = values[i + 1];
    }
    double box = fmax(maxx - minx, maxy - miny);
    char code[MAX_STROKES + 1];
    int strokes = 0, count = 0;
    for (jsize i = 0; i + 1 < length && strokes < MAX_STROKES; i += 2) {
        if (values[i] >= 0) { points[2 * count] = values[i]; points[2 * count + 1] = values[i + 1]; count++; continue; }
        if (count > 0) code[strokes++] = classify(points, count, box);
        count = 0;
    }
    if (count > 0 && strokes < MAX_STROKES) code[strokes++] = classify(points, count, box);
    code[strokes] = 0;
    (*env)->ReleaseShortArrayElements(env, data, values, JNI_ABORT);
    free(points);

    size_t found = 0, prefix = strlen(code);
    const Entry **exact = malloc(sizeof(Entry *) * (entry_count + 1));
    const Entry **longer = malloc(sizeof(Entry *) * (entry_count + 1));
    size_t exact_count = 0, longer_count = 0;
    for (size_t i = 0; prefix > 0 && i < entry_count; i++) {
        if (strncmp(entries[i].code, code, prefix) != 0) continue;
        if (entries[i].code[prefix] == 0) exact[exact_count++] = &entries[i];
        else longer[longer_count++] = &entries[i];
    }
    qsort(exact, exact_count, sizeof(Entry *), by_weight);
    qsort(longer, longer_count, sizeof(Entry *), by_weight);
    size_t total = exact_count + longer_count;
    if (limit < 0) limit = 0;
    if (total > (size_t) limit) total = limit;
    jobjectArray result = (*env)->NewObjectArray(env, (jsize) total, string_class, NULL);
    for (size_t i = 0; i < exact_count && found < total; i++)
        (*env)->SetObjectArrayElement(env, result, (jsize) found++, (*env)->NewStringUTF(env, exact[i]->text));
    for (size_t i = 0; i < longer_count && found < total; i++)
        (*env)->SetObjectArrayElement(env, result, (jsize) found++, (*env)->NewStringUTF(env, longer[i]->text));
    free(exact);
    free(longer);
    return result;
}
