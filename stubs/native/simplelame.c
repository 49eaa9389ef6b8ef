/*
 * Stands for the app's JNI glue to the LAME MP3 encoder, which the app's native part would have
 * built as libmp3lame: the native methods of com.galvivan.audiorecorder.SimpleLame, on Debian's LAME.
 * One encoder at a time, as Mp3Recorder uses it: init, encode..., flush, close.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_galvivan_audiorecorder_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inSampleRate, jint outChannel, jint outSampleRate, jint outBitrate)
{
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitrate);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_galvivan_audiorecorder_SimpleLame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int written = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

JNIEXPORT jint JNICALL Java_com_galvivan_audiorecorder_SimpleLame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int written = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_galvivan_audiorecorder_SimpleLame_close(JNIEnv *env, jclass cls)
{
    lame_close(lame);
    lame = NULL;
}
