/*
 * Mutable record holding a payload, a kind byte, an x/y position and a stamp.
 */
package app;

public final class StateRecord {

    Object payload;
    byte kind;
    int posX;
    int posY;
    long stamp = 0;
}
