/*
 * Stands in for the device's thumbnail library (ExtractorUtilitiesImpl) with this machine's
 * ImageMagick: `convert` writes the image resized to the size asked as <name>_<w>x<h>.<ext>
 * beside it, and that path is answered; null when convert fails.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jstring JNICALL Java_com_torvolor_linux_arm_ExtractorUtilitiesImpl_resizeThumbnailNative
	(JNIEnv *env, jclass cls, jstring image, jint width, jint height)
{
	const char *in = (*env)->GetStringUTFChars(env, image, NULL);
	const char *slash = strrchr(in, '/'), *dot = strrchr(in, '.');
	size_t len = strlen(in) + 32;
	char *out = malloc(len), size[32];
	char *argv[] = { "convert", (char *)in, "-resize", size, out, NULL };
	jstring answer = NULL;
	pid_t pid;
	int status;
	if (!dot || (slash && dot < slash))
		dot = in + strlen(in);
	snprintf(out, len, "%.*s_%dx%d%s", (int)(dot - in), in, width, height, dot);
	snprintf(size, sizeof size, "%dx%d!", width, height);
	if (posix_spawnp(&pid, "convert", NULL, NULL, argv, environ) == 0
	    && waitpid(pid, &status, 0) == pid && WIFEXITED(status) && WEXITSTATUS(status) == 0)
		answer = (*env)->NewStringUTF(env, out);
	free(out);
	(*env)->ReleaseStringUTFChars(env, image, in);
	return answer;
}
