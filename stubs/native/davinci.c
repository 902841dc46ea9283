/*
 * Stand-in for the vendor's native library "davinci" (libdavinci.so).
 * Implements com.galvovex.davinci.DavinciWrapper:
 *   byte[] DecodeFunction(byte[] data, long datalen, byte[] key, long keylen,
 *                         byte[] outLen, long len, int hasZipped)
 * The transform is the stand-in's own (see keystream.h): the same keystream
 * XOR as the "isaybed" stand-in, keyed with the caller's key (keylen bytes).
 * If hasZipped != 0 the result is then inflated with zlib. If outLen has
 * >= 4 usable bytes (min(len, array length)) the output length is written
 * there as 4 bytes little-endian. Returns NULL on failure.
 */
#include <jni.h>
#include <stdlib.h>
#include <zlib.h>
#include "keystream.h"

static jsize clamp_len(jlong want, jsize have)
{
    if (want < 0) return 0;
    return want < (jlong)have ? (jsize)want : have;
}

/* Inflate a zlib stream into a growing buffer; NULL if not a complete stream. */
static unsigned char *inflate_all(const unsigned char *src, size_t n, size_t *outn)
{
    size_t cap = n * 4 + 256, used = 0;
    unsigned char *out = malloc(cap);
    if (out == NULL) return NULL;
    z_stream zs = {0};
    if (inflateInit(&zs) != Z_OK) { free(out); return NULL; }
    zs.next_in = (Bytef *)src;
    zs.avail_in = (uInt)n;
    int rc;
    do {
        if (used == cap) {
            unsigned char *p = realloc(out, cap * 2);
            if (p == NULL) { rc = Z_MEM_ERROR; break; }
            out = p; cap *= 2;
        }
        zs.next_out = out + used;
        zs.avail_out = (uInt)(cap - used);
        rc = inflate(&zs, Z_NO_FLUSH);
        used = cap - zs.avail_out;
    } while (rc == Z_OK);
    inflateEnd(&zs);
    if (rc != Z_STREAM_END) { free(out); return NULL; }
    *outn = used;
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_galvovex_davinci_DavinciWrapper_DecodeFunction(JNIEnv *env, jobject self,
        jbyteArray data, jlong datalen, jbyteArray key, jlong keylen,
        jbyteArray outLen, jlong len, jint hasZipped)
{
    (void)self;
    if (data == NULL) return NULL;
    jsize n = clamp_len(datalen, (*env)->GetArrayLength(env, data));
    jsize kn = key ? clamp_len(keylen, (*env)->GetArrayLength(env, key)) : 0;

    unsigned char *buf = malloc(n ? (size_t)n : 1);
    unsigned char *kbuf = malloc(kn ? (size_t)kn : 1);
    if (buf == NULL || kbuf == NULL) { free(buf); free(kbuf); return NULL; }
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)buf);
    if (kn) (*env)->GetByteArrayRegion(env, key, 0, kn, (jbyte *)kbuf);
    standin_keystream(buf, (size_t)n, kbuf, (size_t)kn);
    free(kbuf);

    unsigned char *res = buf;
    size_t rn = (size_t)n;
    if (hasZipped) {
        res = inflate_all(buf, (size_t)n, &rn);
        free(buf);
        if (res == NULL) return NULL;
    }

    jbyteArray out = (*env)->NewByteArray(env, (jsize)rn);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, (jsize)rn, (const jbyte *)res);
        if (outLen != NULL && clamp_len(len, (*env)->GetArrayLength(env, outLen)) >= 4) {
            jbyte le[4] = { (jbyte)(rn & 0xff), (jbyte)((rn >> 8) & 0xff),
                            (jbyte)((rn >> 16) & 0xff), (jbyte)((rn >> 24) & 0xff) };
            (*env)->SetByteArrayRegion(env, outLen, 0, 4, le);
        }
    }
    free(res);
    return out;
}
