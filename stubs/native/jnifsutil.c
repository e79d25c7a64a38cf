/*
 * Stands in for the device's jnifsutil library (fs.Util) with this machine's calls: the read-only
 * flag is read from and written to the file's write permission bits (access(2) would not do, root
 * passes it); openFile is open(2) (mode 0 read, 1 write, 2 read-write); free space and capacity come
 * from statvfs in KB; flushPendingWrites is sync().
 */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/statvfs.h>

#define WRITE_BITS (S_IWUSR | S_IWGRP | S_IWOTH)

/* the path as a C string in buf, which holds PATH_MAX bytes */
static char *cpath(JNIEnv *env, jstring path, char *buf)
{
    (*env)->GetStringUTFRegion(env, path, 0, (*env)->GetStringLength(env, path), buf);
    buf[(*env)->GetStringUTFLength(env, path)] = '\0';
    return buf;
}

/* sets (on) or clears the write bits of path; answers whether chmod succeeded */
static jboolean writable(JNIEnv *env, jstring path, int on)
{
    char p[PATH_MAX];
    struct stat st;
    return stat(cpath(env, path, p), &st) == 0
        && chmod(p, (on ? st.st_mode | S_IWUSR : st.st_mode & ~WRITE_BITS) & 07777) == 0;
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_util_fs_Util_setReadOnly(JNIEnv *env, jclass cls, jstring path)
{
    return writable(env, path, 0);
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_util_fs_Util_clearReadOnly(JNIEnv *env, jclass cls, jstring path)
{
    return writable(env, path, 1);
}

JNIEXPORT jboolean JNICALL Java_com_torvolor_util_fs_Util_isReadOnly(JNIEnv *env, jclass cls, jstring path)
{
    char p[PATH_MAX];
    struct stat st;
    return stat(cpath(env, path, p), &st) != 0 || (st.st_mode & WRITE_BITS) == 0;
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_fs_Util_openFile(JNIEnv *env, jclass cls, jstring path, jint mode)
{
    char p[PATH_MAX];
    return open(cpath(env, path, p), mode == 0 ? O_RDONLY : mode == 1 ? O_WRONLY : O_RDWR);
}

/* statvfs of path in KB: the blocks free to users, or all blocks; -1 when statvfs fails */
static jint kb(JNIEnv *env, jstring path, int all)
{
    char p[PATH_MAX];
    struct statvfs vs;
    if (statvfs(cpath(env, path, p), &vs) != 0)
        return -1;
    return (jint) ((unsigned long long) (all ? vs.f_blocks : vs.f_bavail) * vs.f_frsize / 1024);
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_fs_Util_getFreeSpace(JNIEnv *env, jclass cls, jstring path)
{
    return kb(env, path, 0);
}

JNIEXPORT jint JNICALL Java_com_torvolor_util_fs_Util_getCapacity(JNIEnv *env, jclass cls, jstring path)
{
    return kb(env, path, 1);
}

JNIEXPORT void JNICALL Java_com_torvolor_util_fs_Util_flushPendingWrites(JNIEnv *env, jclass cls)
{
    sync();
}
