/*
 * Lets the activity component inject dependencies into a MainActivity instance.
 */
package com.example.routinepet;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
