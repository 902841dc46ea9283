/*
 * Stand-in keystream shared by the stand-ins for the vendor's native
 * libraries "isaybed" (XMLEncrypt) and "davinci" (DavinciWrapper).
 * The transform is the stand-in's own, not the vendor's format:
 *   seed  = FNV-1a 32-bit hash of the key bytes (0 -> 0x9E3779B9)
 *   per byte: state = xorshift32(state); out[i] = in[i] ^ (state >> 24)
 * XOR with a keystream, so applying it twice with the same key is identity.
 */
#ifndef STANDIN_KEYSTREAM_H
#define STANDIN_KEYSTREAM_H

#include <stddef.h>
#include <stdint.h>

/* Built-in key of the stand-in (used by XE_Encode/XE_Decode). */
static const unsigned char STANDIN_BUILTIN_KEY[] = "IsayStandInKey01";
#define STANDIN_BUILTIN_KEY_LEN 16

static void standin_keystream(unsigned char *buf, size_t n,
                              const unsigned char *key, size_t keylen)
{
    uint32_t s = 2166136261u;
    for (size_t i = 0; i < keylen; i++) { s ^= key[i]; s *= 16777619u; }
    if (s == 0) s = 0x9E3779B9u;
    for (size_t i = 0; i < n; i++) {
        s ^= s << 13; s ^= s >> 17; s ^= s << 5;
        buf[i] ^= (unsigned char)(s >> 24);
    }
}

#endif
