/*
 * Stand-in for the phone's messaging API (WMA, JSR-120), which MicroEmulator lacks: only the
 * members the game calls. Not part of the game's JAR.
 */
package javax.wireless.messaging;

/**
 * WMA's Message has address and timestamp methods; this has none.
 */
public interface Message {
}
