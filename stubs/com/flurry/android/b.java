/*
 * Stand-in for the Flurry SDK's session listener, under its shrunk name: run when a session begins.
 */
package com.flurry.android;

public interface b {
    void a();
}
