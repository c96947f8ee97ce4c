/*
 * Native part of com.lorrarex.doraemon.util.UDIDUtils.
 *
 * A UDID is 48 lowercase hex digits: a 32-digit body mixed from the seed with a secret key,
 * followed by a 16-digit check computed from the body with a second key. isUDIDValid accepts
 * a string only when its check matches its body.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define BODY_LENGTH 32
#define CHECK_LENGTH 16
#define UDID_LENGTH (BODY_LENGTH + CHECK_LENGTH)

static const uint64_t BODY_KEY = 0xf2b9e54c0fd957c0ULL;
static const uint64_t CHECK_KEY = 0xf3ad0a29293520beULL;

static uint64_t finish(uint64_t h) {
    h ^= h >> 33;
    h *= 0xff51afd7ed558ccdULL;
    h ^= h >> 33;
    h *= 0xc4ceb9fe1a85ec53ULL;
    h ^= h >> 33;
    return h;
}

static uint64_t keyed_hash(const char *data, size_t length, uint64_t key, uint64_t lane) {
    uint64_t h = finish(key + lane * 0x9e3779b97f4a7c15ULL);
    size_t i;
    for (i = 0; i < length; i++) {
        h ^= (unsigned char) data[i];
        h *= 0x100000001b3ULL;
        h = (h << 29) | (h >> 35);
        h += key;
    }
    return finish(h ^ length);
}

static void write_hex(uint64_t value, char *out, int digits) {
    static const char hex[] = "0123456789abcdef";
    int i;
    for (i = digits - 1; i >= 0; i--) {
        out[i] = hex[value & 0xf];
        value >>= 4;
    }
}

static void write_check(const char *body, char *out) {
    write_hex(keyed_hash(body, BODY_LENGTH, CHECK_KEY, 0), out, CHECK_LENGTH);
}

JNIEXPORT jstring JNICALL
Java_com_lorrarex_doraemon_util_UDIDUtils_generateUDID(JNIEnv *env, jclass clazz, jstring seed) {
    char udid[UDID_LENGTH + 1];
    const char *chars = (*env)->GetStringUTFChars(env, seed, NULL);
    size_t length = strlen(chars);
    int lane;
    for (lane = 0; lane < BODY_LENGTH / 16; lane++) {
        write_hex(keyed_hash(chars, length, BODY_KEY, lane), udid + lane * 16, 16);
    }
    (*env)->ReleaseStringUTFChars(env, seed, chars);
    write_check(udid, udid + BODY_LENGTH);
    udid[UDID_LENGTH] = '\0';
    return (*env)->NewStringUTF(env, udid);
}

JNIEXPORT jboolean JNICALL
Java_com_lorrarex_doraemon_util_UDIDUtils_isUDIDValid(JNIEnv *env, jclass clazz, jstring udid) {
    char check[CHECK_LENGTH];
    const char *chars;
    jboolean valid = JNI_FALSE;
    int i;
    if (udid == NULL) {
        return JNI_FALSE;
    }
    chars = (*env)->GetStringUTFChars(env, udid, NULL);
    if (strlen(chars) == UDID_LENGTH) {
        valid = JNI_TRUE;
        for (i = 0; i < UDID_LENGTH; i++) {
            if (!((chars[i] >= '0' && chars[i] <= '9') || (chars[i] >= 'a' && chars[i] <= 'f'))) {
                valid = JNI_FALSE;
            }
        }
        if (valid) {
            write_check(chars, check);
            valid = memcmp(check, chars + BODY_LENGTH, CHECK_LENGTH) == 0 ? JNI_TRUE : JNI_FALSE;
        }
    }
    (*env)->ReleaseStringUTFChars(env, udid, chars);
    return valid;
}
