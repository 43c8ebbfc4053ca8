/* Stand-in for the game engine's native library: logs what billingCallBack gets through android.util.Log. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_brarerio_airfight_PurchaseHelper_billingCallBack(
		JNIEnv *env, jobject self, jint state, jstring payCode) {
	char text[256];
	const char *code = (*env)->GetStringUTFChars(env, payCode, NULL);
	snprintf(text, sizeof text, "billingCallBack state=%d payCode=%s", (int) state, code);
	(*env)->ReleaseStringUTFChars(env, payCode, code);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, text));
}
