/*
 * Stand-in for the device's TagLib binding: the same calls made with this machine's TagLib. Tags
 * and audio properties come through TagLib's FileRef; the ID3v2 frame calls open the file as MPEG
 * and hand out each frame's rendered bytes (header and body) and the attached pictures. A file
 * TagLib cannot read, or one without an ID3v2 tag for the frame calls, throws TaglibException.
 */
#include <jni.h>
#include <vector>
#include <taglib/fileref.h>
#include <taglib/tag.h>
#include <taglib/mpegfile.h>
#include <taglib/id3v2tag.h>
#include <taglib/id3v2frame.h>
#include <taglib/attachedpictureframe.h>

using namespace TagLib;

/* The file name as a C string for the lifetime of the object. */
struct Path
{
    JNIEnv *env;
    jstring name;
    const char *c;
    Path(JNIEnv *e, jstring n) : env(e), name(n), c(e->GetStringUTFChars(n, NULL)) {}
    ~Path() { env->ReleaseStringUTFChars(name, c); }
};

static void fail(JNIEnv *env, const char *message, const char *path)
{
    String text = String(message) + ": " + String(path, String::UTF8);
    env->ThrowNew(env->FindClass("com/torvolor/sound/taglib/TaglibException"), text.toCString(true));
}

static jstring str(JNIEnv *env, const String &s)
{
    ByteVector v = s.data(String::UTF16BE);
    std::vector<jchar> c(v.size() / 2 + 1);
    for (size_t i = 0; i < v.size() / 2; i++) {
        c[i] = (unsigned char) v[2 * i] << 8 | (unsigned char) v[2 * i + 1];
    }
    return env->NewString(&c[0], v.size() / 2);
}

static jbyteArray bytes(JNIEnv *env, const ByteVector &v)
{
    jbyteArray a = env->NewByteArray(v.size());
    env->SetByteArrayRegion(a, 0, v.size(), (const jbyte *) v.data());
    return a;
}

/* A file opened for its ID3v2 frames; tag is NULL, with TaglibException thrown, when the file
 * cannot be read or has no ID3v2 tag. */
struct Id3v2File
{
    Path path;
    MPEG::File file;
    ID3v2::Tag *tag;
    Id3v2File(JNIEnv *env, jstring name) : path(env, name), file(path.c, false), tag(NULL)
    {
        if (!file.isValid()) {
            fail(env, "cannot read", path.c);
        } else if (!file.hasID3v2Tag()) {
            fail(env, "no ID3v2 tag", path.c);
        } else {
            tag = file.ID3v2Tag();
        }
    }
};

static jobjectArray array(JNIEnv *env, jclass cls, const std::vector<jobject> &items)
{
    jobjectArray a = env->NewObjectArray(items.size(), cls, NULL);
    for (size_t i = 0; i < items.size(); i++) {
        env->SetObjectArrayElement(a, i, items[i]);
    }
    return a;
}

extern "C" {

JNIEXPORT jobject JNICALL
Java_com_torvolor_sound_taglib_Taglib_getContentInformation(JNIEnv *env, jobject self, jstring name)
{
    Path path(env, name);
    FileRef f(path.c);
    if (f.isNull() || !f.tag()) {
        fail(env, "cannot read", path.c);
        return NULL;
    }
    Tag *t = f.tag();
    AudioProperties *p = f.audioProperties();
    jclass cls = env->FindClass("com/torvolor/sound/taglib/ContentInformation");
    jmethodID init = env->GetMethodID(cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIIII)V");
    return env->NewObject(cls, init, str(env, t->title()), str(env, t->artist()),
            str(env, t->album()), str(env, t->comment()), str(env, t->genre()),
            (jint) t->year(), (jint) t->track(), p ? p->lengthInSeconds() : 0,
            p ? p->bitrate() : 0, p ? p->sampleRate() : 0, p ? p->channels() : 0);
}

JNIEXPORT jobjectArray JNICALL
Java_com_torvolor_sound_taglib_Taglib_id3v2GetFrameListMapKeys(JNIEnv *env, jobject self, jstring name)
{
    Id3v2File f(env, name);
    if (!f.tag) {
        return NULL;
    }
    const ID3v2::FrameListMap &map = f.tag->frameListMap();
    std::vector<jobject> keys;
    for (ID3v2::FrameListMap::ConstIterator it = map.begin(); it != map.end(); ++it) {
        keys.push_back(str(env, String(it->first, String::Latin1)));
    }
    return array(env, env->FindClass("java/lang/String"), keys);
}

JNIEXPORT jobjectArray JNICALL
Java_com_torvolor_sound_taglib_Taglib_id3v2GetFrameList(JNIEnv *env, jobject self, jstring type,
                                                         jstring name)
{
    Path id(env, type);
    Id3v2File f(env, name);
    if (!f.tag) {
        return NULL;
    }
    const ID3v2::FrameList &frames = f.tag->frameList(ByteVector(id.c));
    jclass cls = env->FindClass("com/torvolor/sound/taglib/ID3v2Frame");
    jmethodID init = env->GetMethodID(cls, "<init>", "([B)V");
    std::vector<jobject> list;
    for (ID3v2::FrameList::ConstIterator it = frames.begin(); it != frames.end(); ++it) {
        list.push_back(env->NewObject(cls, init, bytes(env, (*it)->render())));
    }
    return array(env, cls, list);
}

JNIEXPORT jobjectArray JNICALL
Java_com_torvolor_sound_taglib_Taglib_id3v2GetAPICFrameList(JNIEnv *env, jobject self, jstring name)
{
    Id3v2File f(env, name);
    if (!f.tag) {
        return NULL;
    }
    const ID3v2::FrameList &frames = f.tag->frameList("APIC");
    jclass cls = env->FindClass("com/torvolor/sound/taglib/ID3v2APICFrame");
    jmethodID init = env->GetMethodID(cls, "<init>", "([BLjava/lang/String;Ljava/lang/String;I)V");
    std::vector<jobject> pictures;
    for (ID3v2::FrameList::ConstIterator it = frames.begin(); it != frames.end(); ++it) {
        /* an encrypted frame stays unparsed and is skipped */
        ID3v2::AttachedPictureFrame *apic = dynamic_cast<ID3v2::AttachedPictureFrame *>(*it);
        if (apic) {
            pictures.push_back(env->NewObject(cls, init, bytes(env, apic->picture()),
                    str(env, apic->description()), str(env, apic->mimeType()), (jint) apic->type()));
        }
    }
    return array(env, cls, pictures);
}

}
