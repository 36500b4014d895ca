/*
 * A class with no fields or methods of its own.
 */
package com.quanenix.p2p;

public class SyncLock {
}
