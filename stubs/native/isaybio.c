/*
 * Stand-in for the vendor's native library "isaybio" (libisaybio.so).
 * Implements com.evlevel.EvlevelED:
 *   boolean WAV2ISB(String strWAVFile, String strISBFile)
 *   boolean ISB2WAV(String strISBFile, String strWAVFile)
 * The ISB format here is the stand-in's own, not the vendor's:
 *   "ISB1" | sample rate uint32 LE | channels uint16 LE | sample count uint32 LE
 *   followed by one G.711 mu-law byte per sample (channels interleaved;
 *   sample count counts individual samples across all channels).
 * WAV2ISB accepts only PCM 16-bit WAV; ISB2WAV writes a 44-byte-header WAV.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

static uint32_t rd32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static uint16_t rd16(const unsigned char *p) { return (uint16_t)(p[0] | p[1] << 8); }
static void wr32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static void wr16(unsigned char *p, uint16_t v) { p[0] = v; p[1] = v >> 8; }

static unsigned char ulaw_encode(int16_t pcm)
{
    int s = pcm, sign = 0;
    if (s < 0) { s = -s; sign = 0x80; }
    if (s > 32635) s = 32635;
    s += 0x84;
    int exp = 7;
    for (int mask = 0x4000; !(s & mask) && exp > 0; mask >>= 1) exp--;
    int mant = (s >> (exp + 3)) & 0x0F;
    return (unsigned char)~(sign | exp << 4 | mant);
}

static int16_t ulaw_decode(unsigned char u)
{
    u = ~u;
    int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (int16_t)((u & 0x80) ? 0x84 - t : t - 0x84);
}

static unsigned char *read_file(const char *path, size_t *n)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    unsigned char *buf = NULL;
    size_t cap = 0, used = 0, r;
    do {
        if (used == cap) {
            unsigned char *p = realloc(buf, cap ? cap * 2 : 65536);
            if (p == NULL) { free(buf); fclose(f); return NULL; }
            buf = p; cap = cap ? cap * 2 : 65536;
        }
        r = fread(buf + used, 1, cap - used, f);
        used += r;
    } while (r > 0);
    int err = ferror(f);
    fclose(f);
    if (err) { free(buf); return NULL; }
    *n = used;
    return buf;
}

static int write_file(const char *path, const unsigned char *a, size_t an,
                      const unsigned char *b, size_t bn)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL) return 0;
    int ok = fwrite(a, 1, an, f) == an && (bn == 0 || fwrite(b, 1, bn, f) == bn);
    return (fclose(f) == 0) && ok;
}

static int wav_to_isb(const char *wav, const char *isb)
{
    size_t n;
    unsigned char *w = read_file(wav, &n);
    if (w == NULL) return 0;
    int ok = 0;
    const unsigned char *fmt = NULL, *data = NULL;
    uint32_t datalen = 0;
    if (n >= 12 && !memcmp(w, "RIFF", 4) && !memcmp(w + 8, "WAVE", 4)) {
        size_t off = 12;
        while (off + 8 <= n) {
            uint32_t sz = rd32(w + off + 4);
            size_t body = off + 8, avail = n - body;
            if (!memcmp(w + off, "fmt ", 4) && sz >= 16 && avail >= 16) fmt = w + body;
            else if (!memcmp(w + off, "data", 4)) {
                data = w + body;
                datalen = sz < avail ? sz : (uint32_t)avail;  /* tolerate truncation */
            }
            if (sz > avail) break;
            off = body + sz + (sz & 1);
        }
    }
    if (fmt && data && rd16(fmt) == 1 /* PCM */ && rd16(fmt + 14) == 16 && rd16(fmt + 2) > 0) {
        uint16_t ch = rd16(fmt + 2);
        uint32_t count = datalen / 2;
        count -= count % ch;
        unsigned char hdr[14];
        unsigned char *u = malloc(count ? count : 1);
        if (u != NULL) {
            memcpy(hdr, "ISB1", 4);
            wr32(hdr + 4, rd32(fmt + 4));
            wr16(hdr + 8, ch);
            wr32(hdr + 10, count);
            for (uint32_t i = 0; i < count; i++)
                u[i] = ulaw_encode((int16_t)rd16(data + 2 * i));
            ok = write_file(isb, hdr, sizeof hdr, u, count);
            free(u);
        }
    }
    free(w);
    return ok;
}

static int isb_to_wav(const char *isb, const char *wav)
{
    size_t n;
    unsigned char *b = read_file(isb, &n);
    if (b == NULL) return 0;
    int ok = 0;
    if (n >= 14 && !memcmp(b, "ISB1", 4) && rd16(b + 8) > 0 && rd32(b + 10) <= n - 14) {
        uint32_t rate = rd32(b + 4), count = rd32(b + 10);
        uint16_t ch = rd16(b + 8);
        unsigned char hdr[44];
        unsigned char *pcm = malloc(count ? (size_t)count * 2 : 1);
        if (pcm != NULL) {
            memcpy(hdr, "RIFF", 4); wr32(hdr + 4, 36 + count * 2);
            memcpy(hdr + 8, "WAVEfmt ", 8); wr32(hdr + 16, 16);
            wr16(hdr + 20, 1); wr16(hdr + 22, ch); wr32(hdr + 24, rate);
            wr32(hdr + 28, rate * ch * 2); wr16(hdr + 32, ch * 2); wr16(hdr + 34, 16);
            memcpy(hdr + 36, "data", 4); wr32(hdr + 40, count * 2);
            for (uint32_t i = 0; i < count; i++)
                wr16(pcm + 2 * i, (uint16_t)ulaw_decode(b[14 + i]));
            ok = write_file(wav, hdr, sizeof hdr, pcm, (size_t)count * 2);
            free(pcm);
        }
    }
    free(b);
    return ok;
}

typedef int (*convert_fn)(const char *, const char *);

static jboolean convert(JNIEnv *env, jstring from, jstring to, convert_fn fn)
{
    if (from == NULL || to == NULL) return JNI_FALSE;
    const char *a = (*env)->GetStringUTFChars(env, from, NULL);
    if (a == NULL) return JNI_FALSE;
    const char *b = (*env)->GetStringUTFChars(env, to, NULL);
    if (b == NULL) { (*env)->ReleaseStringUTFChars(env, from, a); return JNI_FALSE; }
    int ok = fn(a, b);
    (*env)->ReleaseStringUTFChars(env, to, b);
    (*env)->ReleaseStringUTFChars(env, from, a);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_evlevel_EvlevelED_WAV2ISB(JNIEnv *env, jobject self, jstring wav, jstring isb)
{
    (void)self;
    return convert(env, wav, isb, wav_to_isb);
}

JNIEXPORT jboolean JNICALL
Java_com_evlevel_EvlevelED_ISB2WAV(JNIEnv *env, jobject self, jstring isb, jstring wav)
{
    (void)self;
    return convert(env, isb, wav, isb_to_wav);
}
