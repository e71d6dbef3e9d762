/*
 * STAND-IN for the vendor's native libraries EUSignJava and EUSignJavaUtils, which cannot be had
 * here. It gives only the natives that the project's own code calls, so that
 * `new EndUserLibrary()` and `EndUserApplet.init()` run; the cryptography is done in Java by
 * EndUser. build.sh compiles this file twice: with -DEUSIGNJAVA_UTILS into libEUSignJavaUtils.so
 * (EndUserLibraryUtils), without it into libEUSignJava.so (EndUserLibrary).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define NATIVE(type, cls, name) \
	JNIEXPORT type JNICALL Java_com_tordera_certificateAuthority_endUser_libraries_signJava_##cls##_##name

/* A copy of a Java string (modified UTF-8), or NULL; the caller frees it. */
static char *copy_string(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL)
		return NULL;
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

#ifdef EUSIGNJAVA_UTILS

#define USB_DEVICES 16
static char *usb_devices[USB_DEVICES];

/* Makes the path the process's working directory; true when chdir succeeds. */
NATIVE(jboolean, EndUserLibraryUtils, SetCurrentDirectory)(JNIEnv *env, jobject self, jstring path)
{
	char *dir = copy_string(env, path);
	jboolean done = (dir != NULL && chdir(dir) == 0) ? JNI_TRUE : JNI_FALSE;
	free(dir);
	return done;
}

/* Records the device name (bytes, NUL added) for the index; false for an index out of range. */
NATIVE(jboolean, EndUserLibraryUtils, SetUSBDevice)(JNIEnv *env, jobject self, jint index, jbyteArray name)
{
	if (index < 0 || index >= USB_DEVICES)
		return JNI_FALSE;
	char *copy = NULL;
	if (name != NULL) {
		jsize length = (*env)->GetArrayLength(env, name);
		copy = calloc((size_t)length + 1, 1);
		if (copy == NULL)
			return JNI_FALSE;
		(*env)->GetByteArrayRegion(env, name, 0, length, (jbyte *)copy);
	}
	free(usb_devices[index]);
	usb_devices[index] = copy;
	return JNI_TRUE;
}

#else

static char *install_path;

/* Keeps the folder the library was installed into. */
NATIVE(void, EndUserLibrary, SetInstallPath)(JNIEnv *env, jobject self, jstring path)
{
	char *copy = copy_string(env, path);
	free(install_path);
	install_path = copy;
}

#endif
