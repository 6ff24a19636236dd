/*
 * Stand-in for libTalvaVioAPI, the maker's native library, which can't be had here.
 * Plain C on JNI, built by the pom into target/libTalvaVioAPI.so. It keeps the document in memory,
 * saves it as CSV and turns it into codes for real. What it can't be stays plain: the device is the
 * folder named by TALVAVIO_DEVICE, and a code "image" is a text file of `code <index> <total> <length>`
 * lines, each followed by its data and a newline.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <dirent.h>
#include <sys/stat.h>
#include "talvavio_TalvaVioAPI.h"

enum { erUninitialized = 1, erInvalidFunction, erInvalidParameter, erInvalidParameterType, erScanError,
       erCodeError, erNoCode, erDeviceError, erMissingCodeData, erInvalidCodeData };

/* Sections; the first four are also the CSV's section names */
enum { DOCUMENT, INVOICEE, CUSTOMER, ITEM, DEVICE };
static const char *names[] = { "document", "invoicee", "customer", "item" };
/* Each id's type: S string, I int, D double, T date (yyyymmdd), '-' no such id */
static const char *types[] = {
    "ISTTTSDSISIIDDD----IT",
    "SSSSSSSSSSSSSSSSSSISSSSISSSSISSSSISSSSSSS",
    "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS",
    "SSIDDDIDDDDTTSSSITSS----D",
    "SSTTI" };

#define MAXID 41
typedef struct { char *v[MAXID]; } Fields; /* values as text, NULL while unset */

static int error;
static char debugDir[4096];
static Fields fixed[5]; /* every section but ITEM */
static Fields *items;
static int itemCount, selected = -1;
static char **codes; /* codes[index], NULL while not held */
static int codeTotal, maxBytes = 1000;
static char deviceDir[4096];
static _Atomic int status; /* 0 closed, 1 open, 2 scanning */
static pthread_t scanner;
static int scannerStarted;

/* Ends a call: sets the error and, with debug on, logs a failure */
static void end(const char *fn, int code) {
    error = code;
    if (!code || !*debugDir) return;
    char path[4200];
    snprintf(path, sizeof path, "%s/TalvaVioAPI.log", debugDir);
    FILE *f = fopen(path, "a");
    if (f) { fprintf(f, "%s %d\n", fn + strlen("Java_talvavio_TalvaVioAPI_"), code); fclose(f); }
}

/* Runs f on a Java string's chars and returns its code */
static int withText(JNIEnv *e, jstring s, int (*f)(const char *)) {
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    int code = f(c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return code;
}

static void clearFields(Fields *x) {
    for (int id = 0; id < MAXID; id++) { free(x->v[id]); x->v[id] = NULL; }
}

static void clearDocument(void) {
    for (int s = DOCUMENT; s <= CUSTOMER; s++) clearFields(&fixed[s]);
    for (int i = 0; i < itemCount; i++) clearFields(&items[i]);
    free(items);
    items = NULL;
    itemCount = 0;
    selected = -1;
}

static void dropCodes(void) {
    for (int i = 0; i < codeTotal; i++) free(codes[i]);
    free(codes);
    codes = NULL;
    codeTotal = 0;
}

static void addItem(void) {
    items = realloc(items, (itemCount + 1) * sizeof *items);
    memset(&items[itemCount], 0, sizeof *items);
    selected = itemCount++;
}

/* The slot of a field (item: the item's index), or NULL with *code set; type 0 takes any type */
static char **slot(int sec, int item, int id, char type, int *code) {
    const char *t = types[sec];
    if (sec == DEVICE && !status) *code = erUninitialized;
    else if (sec == ITEM && (item < 0 || item >= itemCount)) *code = erInvalidFunction;
    else if (id < 0 || id >= (int)strlen(t) || t[id] == '-') *code = erInvalidParameter;
    else if (type && t[id] != type) *code = erInvalidParameterType;
    else return sec == ITEM ? &items[item].v[id] : &fixed[sec].v[id];
    return NULL;
}

/* The one typed get: the field's text, "" when unset or on error */
static const char *get(const char *fn, int sec, int id, char type) {
    int code = 0;
    char **s = slot(sec, selected, id, type, &code);
    end(fn, code);
    return s && *s ? *s : "";
}

/* The one typed set */
static void set(const char *fn, int sec, int id, char type, const char *value) {
    int code = 0;
    char **s = slot(sec, selected, id, type, &code);
    if (s) { free(*s); *s = strdup(value); }
    end(fn, code);
}

static void setText(JNIEnv *e, const char *fn, int sec, int id, jstring value) {
    const char *c = (*e)->GetStringUTFChars(e, value, NULL);
    set(fn, sec, id, 'S', c);
    (*e)->ReleaseStringUTFChars(e, value, c);
}

/* Sets a number as the shortest text that reads back the same */
static void setNumber(const char *fn, int sec, int id, char type, double value) {
    char b[32];
    snprintf(b, sizeof b, "%.15g", value);
    if (strtod(b, NULL) != value) snprintf(b, sizeof b, "%.17g", value);
    set(fn, sec, id, type, b);
}

static void writeFields(FILE *f, int sec, int item, Fields *x) {
    for (int id = 0; id < MAXID; id++)
        if (x->v[id]) fprintf(f, "%s;%d;%d;%s\n", names[sec], item, id, x->v[id]);
}

/* The document as CSV: `section;item;id;value`, a line for each set field */
static void writeCSV(FILE *f) {
    for (int s = DOCUMENT; s <= CUSTOMER; s++) writeFields(f, s, 0, &fixed[s]);
    for (int i = 0; i < itemCount; i++) writeFields(f, ITEM, i, &items[i]);
}

static int saveCSV(const char *path) {
    FILE *f = fopen(path, "w");
    if (!f) return erInvalidParameter;
    writeCSV(f);
    return fclose(f) ? erInvalidParameter : 0;
}

static int loadLine(char *line) {
    char name[16];
    int item, id, n = 0, sec = DOCUMENT, code = 0;
    if (sscanf(line, "%15[a-z];%d;%d;%n", name, &item, &id, &n) < 3 || !n) return erInvalidCodeData;
    while (sec <= ITEM && strcmp(names[sec], name)) sec++;
    if (sec > ITEM || item < 0 || (sec != ITEM && item)) return erInvalidCodeData;
    while (sec == ITEM && itemCount <= item) addItem();
    char **s = slot(sec, item, id, 0, &code);
    if (!s) return erInvalidCodeData;
    free(*s);
    *s = strdup(line + n);
    return 0;
}

/* Clears the document and loads CSV text into it */
static int loadCSV(const char *text) {
    char *copy = strdup(text), *rest, *line;
    int code = 0;
    clearDocument();
    for (line = strtok_r(copy, "\n", &rest); line && !code; line = strtok_r(NULL, "\n", &rest))
        code = loadLine(line);
    free(copy);
    selected = -1;
    return code;
}

/* Cuts the document's CSV text into codes of at most maxBytes bytes */
static int prepare(void) {
    char *text;
    size_t len;
    FILE *f = open_memstream(&text, &len);
    writeCSV(f);
    fclose(f);
    dropCodes();
    codeTotal = len ? (len + maxBytes - 1) / maxBytes : 1;
    codes = calloc(codeTotal, sizeof *codes);
    for (int i = 0; i < codeTotal; i++) codes[i] = strndup(text + (size_t)i * maxBytes, maxBytes);
    free(text);
    return 0;
}

static int codeCount(void) {
    int n = 0;
    for (int i = 0; i < codeTotal; i++) n += codes[i] != NULL;
    return n;
}

/* Writes codes index to index+count-1 into <dir>/code<index>.txt */
static int saveCodes(int index, int count, const char *dir) {
    if (count < 1) return erInvalidParameter;
    for (int i = index; i < index + count; i++)
        if (i < 0 || i >= codeTotal || !codes[i]) return erInvalidParameter;
    char path[4200];
    snprintf(path, sizeof path, "%s/code%d.txt", dir, index);
    FILE *f = fopen(path, "w");
    if (!f) return erInvalidParameter;
    for (int i = index; i < index + count; i++)
        fprintf(f, "code %d %d %zu\n%s\n", i, codeTotal, strlen(codes[i]), codes[i]);
    return fclose(f) ? erInvalidParameter : 0;
}

static void saveImage(JNIEnv *e, const char *fn, int index, int count, jstring dir) {
    const char *d = (*e)->GetStringUTFChars(e, dir, NULL);
    end(fn, saveCodes(index, count, d));
    (*e)->ReleaseStringUTFChars(e, dir, d);
}

/* Holds a code read from an image; a code of another total first drops those held */
static void hold(int index, int total, const char *data, int length) {
    if (total != codeTotal) { dropCodes(); codeTotal = total; codes = calloc(total, sizeof *codes); }
    free(codes[index]);
    codes[index] = strndup(data, length);
}

/* Reads every code of an image into the codes held */
static int readImage(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return erScanError;
    char *text = NULL;
    long len = fseek(f, 0, SEEK_END) ? -1 : ftell(f);
    rewind(f);
    int code = len < 0 || !(text = malloc(len + 1)) || fread(text, 1, len, f) != (size_t)len ? erScanError : 0;
    fclose(f);
    if (!code) text[len] = 0;
    int found = 0;
    char *p = text, *stop = text + len;
    while (!code && p < stop) {
        char *nl = memchr(p, '\n', stop - p);
        int index, total, length, n = 0;
        if (!nl) nl = stop;
        if (strncmp(p, "code", 4)) { p = nl + 1; continue; } /* not a code: skipped */
        if (sscanf(p, "code %d %d %d%n", &index, &total, &length, &n) < 3 || p + n != nl
            || index < 0 || index >= total || length < 0 || length > stop - nl - 1) code = erCodeError;
        else { hold(index, total, nl + 1, length); found++; p = nl + 1 + length + 1; }
    }
    free(text);
    return code ? code : found ? 0 : erNoCode;
}

/* Once all codes of the document are held, loads their joined data */
static int complete(void) {
    if (codeCount() < codeTotal) return erMissingCodeData;
    char *text;
    size_t len;
    FILE *f = open_memstream(&text, &len);
    for (int i = 0; i < codeTotal; i++) fputs(codes[i], f);
    fclose(f);
    int code = loadCSV(text);
    free(text);
    return code;
}

static int simulate(const char *path) {
    int code = readImage(path);
    return code ? code : complete();
}

static int isImage(const struct dirent *d) { return d->d_name[0] != '.' && strcmp(d->d_name, "device"); }

/* Reads the device folder's images in name order until the document is whole or a scan fails */
static int scanDevice(void) {
    struct dirent **list;
    int n = scandir(deviceDir, &list, isImage, alphasort), code = erNoCode;
    for (int i = 0; i < n; i++) {
        char path[8400];
        snprintf(path, sizeof path, "%s/%s", deviceDir, list[i]->d_name);
        if (code == erNoCode || code == erMissingCodeData) code = simulate(path);
        free(list[i]);
    }
    if (n >= 0) free(list);
    return code;
}

static void *scanThread(void *unused) {
    scanDevice();
    status = 1;
    return NULL;
}

/* Waits for a background scan to end */
static void waitScan(void) {
    if (scannerStarted) pthread_join(scanner, NULL);
    scannerStarted = 0;
}

/* Opens the device: its `device` file holds id, VAT id, subscription start and end */
static int openDevice(void) {
    const char *dir = getenv("TALVAVIO_DEVICE");
    char path[4200], line[256];
    FILE *f;
    waitScan();
    snprintf(path, sizeof path, "%s/device", dir ? dir : "");
    if (!dir || strlen(dir) >= sizeof deviceDir || !(f = fopen(path, "r"))) return erDeviceError;
    int id = 0;
    for (; id < 4 && fgets(line, sizeof line, f); id++) {
        line[strcspn(line, "\r\n")] = 0;
        free(fixed[DEVICE].v[id]);
        fixed[DEVICE].v[id] = strdup(line);
    }
    fclose(f);
    if (id < 4) return erDeviceError;
    strcpy(deviceDir, dir);
    status = 1;
    return 0;
}

/* The device's time, hhmmss, from the machine's clock */
static void stamp(void) {
    time_t now = time(NULL);
    struct tm t;
    char b[16];
    localtime_r(&now, &t);
    snprintf(b, sizeof b, "%d", t.tm_hour * 10000 + t.tm_min * 100 + t.tm_sec);
    free(fixed[DEVICE].v[4]);
    fixed[DEVICE].v[4] = strdup(b);
}

static int setDebug(const char *dir) {
    struct stat st;
    if (*dir && (stat(dir, &st) || !S_ISDIR(st.st_mode) || strlen(dir) >= sizeof debugDir)) return erInvalidParameter;
    strcpy(debugDir, dir);
    return 0;
}

#define JNI(type, name) JNIEXPORT type JNICALL Java_talvavio_TalvaVioAPI_##name

JNI(jstring, ARGetSDKVersion)(JNIEnv *e, jclass c) { end(__func__, 0); return (*e)->NewStringUTF(e, "TalvaVioAPI stand-in 1.0"); }
JNI(jint, ARGetError)(JNIEnv *e, jclass c) { return error; }
JNI(void, ARSetDebug)(JNIEnv *e, jclass c, jstring dir) { end(__func__, withText(e, dir, setDebug)); }

JNI(void, ARDeviceOpen)(JNIEnv *e, jclass c) { end(__func__, openDevice()); }
JNI(void, ARDeviceClose)(JNIEnv *e, jclass c) { waitScan(); status = 0; end(__func__, 0); }
JNI(jint, ARDeviceGetStatus)(JNIEnv *e, jclass c) { end(__func__, 0); return status; }
JNI(jstring, ARDeviceGet)(JNIEnv *e, jclass c, jint id) { return (*e)->NewStringUTF(e, get(__func__, DEVICE, id, 'S')); }
JNI(jint, ARDeviceGetInt)(JNIEnv *e, jclass c, jint id) { stamp(); return atoi(get(__func__, DEVICE, id, 'I')); }
JNI(jint, ARDeviceGetDate)(JNIEnv *e, jclass c, jint id) { return atoi(get(__func__, DEVICE, id, 'T')); }

JNI(void, ARDocumentSetSpecialParameter)(JNIEnv *e, jclass c, jint id, jdouble value) {
    int bad = id != 0 || value < 1;
    if (!bad) maxBytes = (int)value;
    end(__func__, bad ? erInvalidParameter : 0);
}
JNI(void, ARDocumentClear)(JNIEnv *e, jclass c) { clearDocument(); dropCodes(); end(__func__, 0); }
JNI(void, ARDocumentPrepare)(JNIEnv *e, jclass c) { end(__func__, prepare()); }
JNI(void, ARDocumentDone)(JNIEnv *e, jclass c) { dropCodes(); end(__func__, 0); }
JNI(jint, ARDocumentGetCodeCount)(JNIEnv *e, jclass c) { end(__func__, 0); return codeCount(); }
JNI(void, ARDocumentSetCSV)(JNIEnv *e, jclass c, jstring csv) { end(__func__, withText(e, csv, loadCSV)); }
JNI(void, ARDocumentSaveCSV)(JNIEnv *e, jclass c, jstring path) { end(__func__, withText(e, path, saveCSV)); }

JNI(void, ARDocumentSet)(JNIEnv *e, jclass c, jint id, jstring v) { setText(e, __func__, DOCUMENT, id, v); }
JNI(void, ARDocumentSetInt)(JNIEnv *e, jclass c, jint id, jint v) { setNumber(__func__, DOCUMENT, id, 'I', v); }
JNI(void, ARDocumentSetDouble)(JNIEnv *e, jclass c, jint id, jdouble v) { setNumber(__func__, DOCUMENT, id, 'D', v); }
JNI(void, ARDocumentSetDate)(JNIEnv *e, jclass c, jint id, jint y, jint m, jint d) { setNumber(__func__, DOCUMENT, id, 'T', y * 10000 + m * 100 + d); }
JNI(void, ARDocumentSetInvoicee)(JNIEnv *e, jclass c, jint id, jstring v) { setText(e, __func__, INVOICEE, id, v); }
JNI(void, ARDocumentSetInvoiceeInt)(JNIEnv *e, jclass c, jint id, jint v) { setNumber(__func__, INVOICEE, id, 'I', v); }
JNI(void, ARDocumentSetCustomer)(JNIEnv *e, jclass c, jint id, jstring v) { setText(e, __func__, CUSTOMER, id, v); }

JNI(void, ARDocumentAddItem)(JNIEnv *e, jclass c) { addItem(); end(__func__, 0); }
JNI(void, ARDocumentSetItemIndex)(JNIEnv *e, jclass c, jint index) {
    int bad = index < 0 || index >= itemCount;
    if (!bad) selected = index;
    end(__func__, bad ? erInvalidParameter : 0);
}
JNI(jint, ARDocumentGetItemCount)(JNIEnv *e, jclass c) { end(__func__, 0); return itemCount; }
JNI(void, ARDocumentSetItem)(JNIEnv *e, jclass c, jint id, jstring v) { setText(e, __func__, ITEM, id, v); }
JNI(void, ARDocumentSetItemInt)(JNIEnv *e, jclass c, jint id, jint v) { setNumber(__func__, ITEM, id, 'I', v); }
JNI(void, ARDocumentSetItemDouble)(JNIEnv *e, jclass c, jint id, jdouble v) { setNumber(__func__, ITEM, id, 'D', v); }
JNI(void, ARDocumentSetItemDate)(JNIEnv *e, jclass c, jint id, jint y, jint m, jint d) { setNumber(__func__, ITEM, id, 'T', y * 10000 + m * 100 + d); }

JNI(void, ARDocumentSaveCode)(JNIEnv *e, jclass c, jint index, jstring dir, jint format) { saveImage(e, __func__, index, 1, dir); }
JNI(void, ARDocumentSaveCodes)(JNIEnv *e, jclass c, jint index, jint count, jstring dir, jint format) { saveImage(e, __func__, index, count, dir); }
JNI(void, ARDocumentScan)(JNIEnv *e, jclass c) { waitScan(); end(__func__, status ? scanDevice() : erUninitialized); }
JNI(void, ARDocumentScanThread)(JNIEnv *e, jclass c) {
    waitScan();
    if (status) { status = 2; scannerStarted = !pthread_create(&scanner, NULL, scanThread, NULL); }
    end(__func__, status ? 0 : erUninitialized);
}
JNI(void, ARDocumentScanSimulate)(JNIEnv *e, jclass c, jstring path) { end(__func__, withText(e, path, simulate)); }

JNI(jstring, ARDocumentGet)(JNIEnv *e, jclass c, jint id) { return (*e)->NewStringUTF(e, get(__func__, DOCUMENT, id, 'S')); }
JNI(jint, ARDocumentGetInt)(JNIEnv *e, jclass c, jint id) { return atoi(get(__func__, DOCUMENT, id, 'I')); }
JNI(jdouble, ARDocumentGetDouble)(JNIEnv *e, jclass c, jint id) { return atof(get(__func__, DOCUMENT, id, 'D')); }
JNI(jint, ARDocumentGetDate)(JNIEnv *e, jclass c, jint id) { return atoi(get(__func__, DOCUMENT, id, 'T')); }
JNI(jstring, ARDocumentGetInvoicee)(JNIEnv *e, jclass c, jint id) { return (*e)->NewStringUTF(e, get(__func__, INVOICEE, id, 'S')); }
JNI(jint, ARDocumentGetInvoiceeInt)(JNIEnv *e, jclass c, jint id) { return atoi(get(__func__, INVOICEE, id, 'I')); }
JNI(jstring, ARDocumentGetCustomer)(JNIEnv *e, jclass c, jint id) { return (*e)->NewStringUTF(e, get(__func__, CUSTOMER, id, 'S')); }
JNI(jstring, ARDocumentGetItem)(JNIEnv *e, jclass c, jint id) { return (*e)->NewStringUTF(e, get(__func__, ITEM, id, 'S')); }
JNI(jint, ARDocumentGetItemInt)(JNIEnv *e, jclass c, jint id) { return atoi(get(__func__, ITEM, id, 'I')); }
JNI(jdouble, ARDocumentGetItemDouble)(JNIEnv *e, jclass c, jint id) { return atof(get(__func__, ITEM, id, 'D')); }
JNI(jint, ARDocumentGetItemDate)(JNIEnv *e, jclass c, jint id) { return atoi(get(__func__, ITEM, id, 'T')); }
