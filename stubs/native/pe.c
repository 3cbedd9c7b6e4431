/*
 * Stand-in for the device's native player library (libPE.so and the libraries it comes with),
 * which can't be had here. It lets playeractivity run: it keeps the player's state, the length
 * and the position (advancing while playing, set by a seek), answers the info ids the activity
 * reads, and calls the activity back with the events it handles. It renders nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <sys/time.h>

/* event ids the activity handles */
#define EVENT_BUFFER 205649550
#define EVENT_PREPARED 443610766
#define EVENT_POSITION 443864209
#define EVENT_PLAYBACK_FINISH 442041560
#define EVENT_ERROR 259114588

/* info ids the activity reads */
#define INFO_LENGTH 243122910
#define INFO_POSITION 442120087
#define INFO_BUFFER 209520535

/* states: 4 paused and 5 stopped, as the activity tests them */
#define STATE_IDLE 0
#define STATE_PREPARED 1
#define STATE_PLAYING 2
#define STATE_PAUSED 4
#define STATE_STOPPED 5

#define LENGTH_MS 120000
#define BUFFER_FULL 1000

static JavaVM *vm;
static jobject activity;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int state = STATE_IDLE;
static long position;
static long played_at;
static int ticking;

static long now_ms(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

/* brings the position up to now while playing; the caller holds the lock */
static void advance(void) {
	if (state == STATE_PLAYING) {
		long t = now_ms();
		position += t - played_at;
		played_at = t;
		if (position > LENGTH_MS) {
			position = LENGTH_MS;
		}
	}
}

static void notify(JNIEnv *env, jobject target, int event) {
	jclass cls = (*env)->GetObjectClass(env, target);
	jmethodID callback = (*env)->GetMethodID(env, cls, "PEChangeEventFunc", "(I)V");
	(*env)->CallVoidMethod(env, target, callback, event);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, cls);
}

/* reports the position while playing, and the end of play once the end is reached */
static void *tick(void *unused) {
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	for (;;) {
		usleep(200000);
		int event = 0;
		jobject target = NULL;
		pthread_mutex_lock(&lock);
		if (state == STATE_PLAYING && activity != NULL) {
			advance();
			if (position >= LENGTH_MS) {
				state = STATE_PREPARED;
				event = EVENT_PLAYBACK_FINISH;
			} else {
				event = EVENT_POSITION;
			}
			target = (*env)->NewLocalRef(env, activity);
		}
		pthread_mutex_unlock(&lock);
		if (target != NULL) {
			notify(env, target, event);
			(*env)->DeleteLocalRef(env, target);
		}
	}
	return NULL;
}

static void set_state(int new_state) {
	pthread_mutex_lock(&lock);
	advance();
	state = new_state;
	played_at = now_ms();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_calnolor_cj_player_playeractivity_nativeinit(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	if (activity != NULL) {
		(*env)->DeleteGlobalRef(env, activity);
	}
	activity = (*env)->NewGlobalRef(env, self);
	state = STATE_IDLE;
	position = 0;
	if (!ticking) {
		pthread_t thread;
		(*env)->GetJavaVM(env, &vm);
		ticking = pthread_create(&thread, NULL, tick, NULL) == 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_calnolor_cj_player_playeractivity_nativeopen(JNIEnv *env, jobject self, jstring path, jint openVideo) {
	const char *url = (*env)->GetStringUTFChars(env, path, NULL);
	int playable = strncmp(url, "http://", 7) == 0 || strncmp(url, "rtsp://", 7) == 0;
	(*env)->ReleaseStringUTFChars(env, path, url);
	pthread_mutex_lock(&lock);
	position = 0;
	state = playable ? STATE_PREPARED : STATE_IDLE;
	pthread_mutex_unlock(&lock);
	if (!playable) {
		notify(env, self, EVENT_ERROR);
		return;
	}
	notify(env, self, EVENT_BUFFER);
	notify(env, self, EVENT_PREPARED);
}

JNIEXPORT void JNICALL Java_com_calnolor_cj_player_playeractivity_nativeplay(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	int opened = state != STATE_IDLE && state != STATE_STOPPED;
	pthread_mutex_unlock(&lock);
	if (opened) {
		set_state(STATE_PLAYING);
	}
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativepause(JNIEnv *env, jobject self) {
	set_state(STATE_PAUSED);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativestop(JNIEnv *env, jobject self) {
	set_state(STATE_STOPPED);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativerelease(JNIEnv *env, jobject self) {
	set_state(STATE_IDLE);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativegetstate(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	int current = state;
	pthread_mutex_unlock(&lock);
	return current;
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativeseek(JNIEnv *env, jobject self, jint offset) {
	pthread_mutex_lock(&lock);
	advance();
	position = offset < 0 ? 0 : offset > LENGTH_MS ? LENGTH_MS : offset;
	played_at = now_ms();
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativegetinfo(JNIEnv *env, jobject self, jint id) {
	pthread_mutex_lock(&lock);
	advance();
	jint value = id == INFO_LENGTH ? LENGTH_MS : id == INFO_POSITION ? (jint) position : id == INFO_BUFFER ? BUFFER_FULL : 0;
	pthread_mutex_unlock(&lock);
	return value;
}

JNIEXPORT void JNICALL Java_com_calnolor_cj_player_playeractivity_nativesendparam(JNIEnv *env, jobject self, jobject surface, jint x, jint y, jint w, jint h, jobject holder) {
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_redrawframenative(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_calnolor_cj_player_playeractivity_nativeskiarender(JNIEnv *env, jobject self, jobject canvas) {
	return 0;
}
