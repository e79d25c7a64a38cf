/*
 * Stand-in for the device's audiobook metadata library: reads the header of an .aa file laid out
 * as below and builds the ContentInformation from it. All integers are big-endian and unsigned.
 *
 *   offset 0   32-bit size of the whole file
 *   offset 4   32-bit magic 0x57907536
 *   offset 8   32-bit count n of table-of-contents entries
 *   offset 12  n entries of three 32-bit ints: index, offset of the block from the file start, size
 *
 *   block index 1, the dictionary: a 32-bit count of pairs, then each pair as a key string and a
 *     value string; a string is a 16-bit byte length followed by that many bytes of UTF-8. Keys
 *     read: title, author, narrator, provider, description, pubdate, codec; others are skipped.
 *   block index 2, when present: the cover image's bytes as they are.
 *
 * The codec gives the audio format: acelp85 2, acelp16 3, mp332 4; any other is format 0 and not
 * supported. The header holds no chapters, total time or playback position: those are empty and 0.
 * A file that cannot be opened, lacks the magic or whose blocks run past its end throws
 * AudibleMetaException.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define AA_MAGIC 0x57907536u
#define DICTIONARY 1
#define COVER 2

static const char *KEYS[] = { "title", "author", "narrator", "provider", "description", "pubdate", "codec" };
#define NKEYS 7
#define CODEC 6

static uint32_t be(const unsigned char *p, int n)
{
    uint32_t v = 0;
    while (n-- > 0) {
        v = v << 8 | *p++;
    }
    return v;
}

/* Reads count 32-bit ints into v; 0 when the file ends first. */
static int ints(FILE *f, uint32_t *v, int count)
{
    unsigned char b[4];
    int i;
    for (i = 0; i < count; i++) {
        if (fread(b, 1, 4, f) != 4) {
            return 0;
        }
        v[i] = be(b, 4);
    }
    return 1;
}

/* The block's bytes, read without moving the file position. */
static unsigned char *block(FILE *f, uint32_t offset, uint32_t size)
{
    long pos = ftell(f);
    unsigned char *b = malloc(size + 1);
    fseek(f, offset, SEEK_SET);
    if (fread(b, 1, size, f) != size) {
        free(b);
        b = NULL;
    }
    fseek(f, pos, SEEK_SET);
    return b;
}

static jstring utf8(JNIEnv *env, const unsigned char *p, int len)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) p);
    return (*env)->NewObject(env, cls, init, a, (*env)->NewStringUTF(env, "UTF-8"));
}

static int format(const unsigned char *codec, int len)
{
    static const char *CODECS[] = { "acelp85", "acelp16", "mp332" };
    int i;
    for (i = 0; i < 3; i++) {
        if (len == (int) strlen(CODECS[i]) && memcmp(codec, CODECS[i], len) == 0) {
            return i + 2;
        }
    }
    return 0;
}

JNIEXPORT jobject JNICALL
Java_com_torvolor_sound_audible_AudibleMeta_getContentInformation(JNIEnv *env, jclass cls, jstring name)
{
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(path, "rb");
    const char *error = NULL;
    uint32_t head[3], entry[3], dictSize = 0, coverSize = 0, count, pos, i, k, len[2];
    unsigned char *dict = NULL, *cover = NULL, *s[2];
    jstring values[NKEYS] = { NULL };
    int audioFormat = 0;
    jobject result = NULL;
    long fileSize;

    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!f || !ints(f, head, 3) || head[1] != AA_MAGIC) {
        error = "not an .aa file";
        goto done;
    }
    fseek(f, 0, SEEK_END);
    fileSize = ftell(f);
    fseek(f, 12, SEEK_SET);
    for (i = 0; i < head[2] && !error; i++) {
        if (!ints(f, entry, 3) || (uint64_t) entry[1] + entry[2] > (uint64_t) fileSize) {
            error = "truncated .aa file";
        } else if (entry[0] == DICTIONARY && !dict) {
            dict = block(f, entry[1], entry[2]);
            dictSize = entry[2];
        } else if (entry[0] == COVER && !cover) {
            cover = block(f, entry[1], entry[2]);
            coverSize = entry[2];
        }
    }
    count = dict && dictSize >= 4 ? be(dict, 4) : 0;
    for (pos = 4; count > 0 && !error; count--) {
        for (k = 0; k < 2; k++) {
            len[k] = pos + 2 <= dictSize ? be(dict + pos, 2) : dictSize;
            s[k] = dict + pos + 2;
            pos += 2 + len[k];
        }
        if (pos > dictSize) {
            error = "truncated .aa dictionary";
        }
        for (k = 0; k < NKEYS && !error; k++) {
            if (len[0] == strlen(KEYS[k]) && memcmp(s[0], KEYS[k], len[0]) == 0) {
                values[k] = utf8(env, s[1], len[1]);
                if (k == CODEC) {
                    audioFormat = format(s[1], len[1]);
                }
            }
        }
    }
    if (!error) {
        jclass ci = (*env)->FindClass(env, "com/torvolor/sound/audible/ContentInformation");
        jmethodID init = (*env)->GetMethodID(env, ci, "<init>", "(Ljava/lang/String;Ljava/lang/String;"
                "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[IIIIZI[BLjava/lang/String;)V");
        jbyteArray image = NULL;
        if (cover) {
            image = (*env)->NewByteArray(env, coverSize);
            (*env)->SetByteArrayRegion(env, image, 0, coverSize, (const jbyte *) cover);
        }
        result = (*env)->NewObject(env, ci, init, values[0], values[1], values[2], values[3], values[4],
                (*env)->NewIntArray(env, 0), 0, 0, audioFormat, audioFormat != 0, 0, image, values[5]);
    }
done:
    if (error) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "com/torvolor/sound/audible/AudibleMetaException"), error);
    }
    if (f) {
        fclose(f);
    }
    free(dict);
    free(cover);
    return result;
}
