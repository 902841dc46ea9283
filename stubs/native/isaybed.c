/*
 * Stand-in for the vendor's native library "isaybed" (libisaybed.so).
 * Implements com.evlevel.XMLEncrypt:
 *   byte[] XE_Encode(byte[] strXML, long byteLen)
 *   byte[] XE_Decode(byte[] strXMLEncode, long byteLen)
 * The transform is the stand-in's own (see keystream.h): a keystream XOR
 * with the stand-in's fixed built-in key "IsayStandInKey01" (16 ASCII bytes).
 * Both process min(byteLen, array length) bytes; XE_Decode(XE_Encode(x)) == x.
 */
#include <jni.h>
#include <stdlib.h>
#include "keystream.h"

static jbyteArray xe_apply(JNIEnv *env, jbyteArray in, jlong byteLen)
{
    if (in == NULL) return NULL;
    jsize alen = (*env)->GetArrayLength(env, in);
    jsize n = (byteLen < 0) ? 0 : (byteLen < (jlong)alen ? (jsize)byteLen : alen);
    unsigned char *buf = malloc(n ? (size_t)n : 1);
    if (buf == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *)buf);
    standin_keystream(buf, (size_t)n, STANDIN_BUILTIN_KEY, STANDIN_BUILTIN_KEY_LEN);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_evlevel_XMLEncrypt_XE_1Encode(JNIEnv *env, jobject self, jbyteArray data, jlong byteLen)
{
    (void)self;
    return xe_apply(env, data, byteLen);
}

JNIEXPORT jbyteArray JNICALL
Java_com_evlevel_XMLEncrypt_XE_1Decode(JNIEnv *env, jobject self, jbyteArray data, jlong byteLen)
{
    (void)self;
    return xe_apply(env, data, byteLen);
}
