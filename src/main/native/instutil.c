/* Native part of com.mathworks.instutil.FileIO: symbolic links. */
#include <jni.h>
#include <errno.h>
#include <string.h>
#include <unistd.h>

JNIEXPORT void JNICALL Java_com_mathworks_instutil_FileIO_nativeCreateSymLink(JNIEnv *env, jclass cls,
    jstring symLinkTarget, jstring symLinkName)
{
    const char *target = (*env)->GetStringUTFChars(env, symLinkTarget, NULL);
    const char *name = (*env)->GetStringUTFChars(env, symLinkName, NULL);
    const int result = symlink(target, name);
    const int error = errno;

    (*env)->ReleaseStringUTFChars(env, symLinkTarget, target);
    (*env)->ReleaseStringUTFChars(env, symLinkName, name);
    if (result != 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), strerror(error));
    }
}
