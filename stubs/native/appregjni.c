/*
 * Stands in for the device's application registry library (appregjni). The registry is a SQLite
 * database at the registry path (the shared registry's file, /tmp/appreg.db, when the path is
 * null, as this machine's stand-in for the device's registry file): handlers by interface and
 * content id, their properties, and the default handler of each interface and content id. A
 * handler is registered from a flat JSON object (handlerId, interfaceId, contentId; its other
 * members become properties), read with SQLite's JSON functions. Values always go in as bound
 * parameters. Mime types and extensions come from a small built-in table. Errors throw
 * RegistryException; lists are ArrayLists of String.
 */
#include <jni.h>
#include <sqlite3.h>
#include <string.h>
#include <strings.h>

#define SLOTS 256
#define NONE 0
#define LIST 1
#define ONE 2

/* handle n is dbs[n - 1] */
static sqlite3 *dbs[SLOTS];

static const char schema[] =
    "CREATE TABLE IF NOT EXISTS handlers(handlerId TEXT NOT NULL, interfaceId TEXT NOT NULL,"
    " contentId TEXT NOT NULL, UNIQUE(handlerId, interfaceId, contentId));"
    "CREATE TABLE IF NOT EXISTS properties(handlerId TEXT, key TEXT, value TEXT,"
    " PRIMARY KEY(handlerId, key));"
    "CREATE TABLE IF NOT EXISTS defaults(interfaceId TEXT, contentId TEXT, handlerId TEXT,"
    " PRIMARY KEY(interfaceId, contentId));";

/* the first row of a mime type gives its extension */
static const char *types[][2] = {
    { "txt", "text/plain" }, { "html", "text/html" }, { "htm", "text/html" },
    { "pdf", "application/pdf" }, { "epub", "application/epub+zip" },
    { "zip", "application/zip" }, { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
    { "png", "image/png" }, { "gif", "image/gif" }, { "mp3", "audio/mpeg" },
};
#define TYPES (sizeof types / sizeof types[0])

#define F(name) JNICALL Java_com_torvolor_linux_arm_AppRegistryImpl__1##name

static void fail(JNIEnv *env, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "com/amazon/ebook/pl/registry/RegistryException"),
            message);
}

/*
 * Runs each statement of sql on the registry of handle h with args bound as ?1, ?2 ...; answers
 * NULL (NONE), an ArrayList of the first column (LIST) or the first row's first column (ONE).
 */
static jobject run(JNIEnv *env, jint h, const char *sql, int want, int n, jstring *args)
{
    sqlite3 *db = h > 0 && h <= SLOTS ? dbs[h - 1] : NULL;
    sqlite3_stmt *st;
    jclass c;
    jobject result = NULL;
    jmethodID add = NULL;
    jstring s;
    const char *chars;
    int i, rc = SQLITE_OK;

    if (db == NULL) {
        fail(env, "registry not open");
        return NULL;
    }
    if (want == LIST) {
        c = (*env)->FindClass(env, "java/util/ArrayList");
        result = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
        add = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    }
    while (rc == SQLITE_OK && *sql != '\0') {
        if ((rc = sqlite3_prepare_v2(db, sql, -1, &st, &sql)) != SQLITE_OK || st == NULL)
            break;
        for (i = 0; i < n && i < sqlite3_bind_parameter_count(st); i++) {
            chars = (*env)->GetStringUTFChars(env, args[i], NULL);
            sqlite3_bind_text(st, i + 1, chars, -1, SQLITE_TRANSIENT);
            (*env)->ReleaseStringUTFChars(env, args[i], chars);
        }
        while ((rc = sqlite3_step(st)) == SQLITE_ROW) {
            chars = (const char *) sqlite3_column_text(st, 0);
            s = chars != NULL ? (*env)->NewStringUTF(env, chars) : NULL;
            if (want == LIST) {
                (*env)->CallBooleanMethod(env, result, add, s);
                (*env)->DeleteLocalRef(env, s);
            } else if (want == ONE && result == NULL) {
                result = s;
            }
        }
        sqlite3_finalize(st);
        rc = rc == SQLITE_DONE ? SQLITE_OK : rc;
    }
    if (rc != SQLITE_OK) {
        fail(env, sqlite3_errmsg(db));
        return NULL;
    }
    return result;
}

/* the entry of the table whose column col equals the n bytes at s, ignoring case, or NULL */
static jstring lookup(JNIEnv *env, int col, const char *s, size_t n)
{
    size_t i;

    for (i = 0; i < TYPES; i++)
        if (strlen(types[i][col]) == n && strncasecmp(types[i][col], s, n) == 0)
            return (*env)->NewStringUTF(env, types[i][1 - col]);
    return NULL;
}

JNIEXPORT jint F(open)(JNIEnv *env, jclass cls, jstring path)
{
    const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : "/tmp/appreg.db";
    sqlite3 *db = NULL;
    int i, rc = sqlite3_open(p, &db);

    if (path != NULL)
        (*env)->ReleaseStringUTFChars(env, path, p);
    if (rc == SQLITE_OK)
        rc = sqlite3_exec(db, schema, NULL, NULL, NULL);
    if (rc != SQLITE_OK) {
        fail(env, db != NULL ? sqlite3_errmsg(db) : "out of memory");
        sqlite3_close(db);
        return 0;
    }
    for (i = 0; i < SLOTS; i++)
        if (__sync_bool_compare_and_swap(&dbs[i], NULL, db))
            return i + 1;
    sqlite3_close(db);
    fail(env, "too many open registries");
    return 0;
}

JNIEXPORT void F(close)(JNIEnv *env, jclass cls, jint h)
{
    if (h > 0 && h <= SLOTS) {
        sqlite3_close(dbs[h - 1]);
        dbs[h - 1] = NULL;
    }
}

JNIEXPORT jobject F(getHandlerIds__I)(JNIEnv *env, jclass cls, jint h)
{
    return run(env, h, "SELECT DISTINCT handlerId FROM handlers ORDER BY 1", LIST, 0, NULL);
}

JNIEXPORT jobject F(getHandlerIds__ILjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass cls,
        jint h, jstring iface, jstring content)
{
    return run(env, h, "SELECT handlerId FROM handlers WHERE interfaceId = ?1 AND contentId = ?2"
            " ORDER BY 1", LIST, 2, (jstring[]) { iface, content });
}

JNIEXPORT jobject F(getContentIds)(JNIEnv *env, jclass cls, jint h)
{
    return run(env, h, "SELECT DISTINCT contentId FROM handlers ORDER BY 1", LIST, 0, NULL);
}

JNIEXPORT jstring F(getDefaultHandlerId)(JNIEnv *env, jclass cls, jint h, jstring iface,
        jstring content)
{
    return run(env, h, "SELECT handlerId FROM defaults WHERE interfaceId = ?1 AND contentId = ?2",
            ONE, 2, (jstring[]) { iface, content });
}

JNIEXPORT jobject F(getInterfaces)(JNIEnv *env, jclass cls, jint h, jstring content)
{
    return run(env, h, "SELECT DISTINCT interfaceId FROM handlers WHERE contentId = ?1 ORDER BY 1",
            LIST, 1, &content);
}

/* by the extension of the URI's last path segment, query and fragment left aside */
JNIEXPORT jstring F(getMimeType)(JNIEnv *env, jclass cls, jint h, jstring uri)
{
    const char *s = (*env)->GetStringUTFChars(env, uri, NULL);
    size_t end = strcspn(s, "?#"), dot = end;
    jstring result = NULL;

    while (dot > 0 && s[dot - 1] != '.' && s[dot - 1] != '/')
        dot--;
    if (dot > 0 && s[dot - 1] == '.')
        result = lookup(env, 0, s + dot, end - dot);
    (*env)->ReleaseStringUTFChars(env, uri, s);
    return result;
}

JNIEXPORT jstring F(getExtension)(JNIEnv *env, jclass cls, jint h, jstring mimetype)
{
    const char *s = (*env)->GetStringUTFChars(env, mimetype, NULL);
    jstring result = lookup(env, 1, s, strlen(s));

    (*env)->ReleaseStringUTFChars(env, mimetype, s);
    return result;
}

JNIEXPORT jstring F(getProperty)(JNIEnv *env, jclass cls, jint h, jstring handler, jstring key)
{
    return run(env, h, "SELECT value FROM properties WHERE handlerId = ?1 AND key = ?2", ONE, 2,
            (jstring[]) { handler, key });
}

JNIEXPORT void F(setDefaultHandlerId)(JNIEnv *env, jclass cls, jint h, jstring iface,
        jstring content, jstring handler)
{
    run(env, h, "INSERT OR REPLACE INTO defaults VALUES (?1, ?2, ?3)", NONE, 3,
            (jstring[]) { iface, content, handler });
}

JNIEXPORT void F(register)(JNIEnv *env, jclass cls, jint h, jstring json)
{
    run(env, h, "INSERT OR REPLACE INTO handlers SELECT json_extract(?1, '$.handlerId'),"
            " json_extract(?1, '$.interfaceId'), json_extract(?1, '$.contentId');"
            "INSERT OR REPLACE INTO properties SELECT json_extract(?1, '$.handlerId'), key, value"
            " FROM json_each(?1) WHERE key NOT IN ('handlerId', 'interfaceId', 'contentId');",
            NONE, 1, &json);
}

/* the properties go with the handler's last registration */
#define DROP_PROPERTIES "DELETE FROM properties WHERE handlerId = ?1" \
    " AND NOT EXISTS (SELECT 1 FROM handlers WHERE handlerId = ?1);"

JNIEXPORT void F(unregister__ILjava_lang_String_2)(JNIEnv *env, jclass cls, jint h,
        jstring handler)
{
    run(env, h, "DELETE FROM handlers WHERE handlerId = ?1;"
            "DELETE FROM defaults WHERE handlerId = ?1;" DROP_PROPERTIES, NONE, 1, &handler);
}

JNIEXPORT void F(unregister__ILjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass cls,
        jint h, jstring handler, jstring iface)
{
    run(env, h, "DELETE FROM handlers WHERE handlerId = ?1 AND interfaceId = ?2;"
            "DELETE FROM defaults WHERE handlerId = ?1 AND interfaceId = ?2;" DROP_PROPERTIES,
            NONE, 2, (jstring[]) { handler, iface });
}
