/*
 * Lets the root singleton component inject dependencies into an application instance.
 */
package com.example.routinepet;

public interface RoutinePetApplication_GeneratedInjector {
    void injectRoutinePetApplication(RoutinePetApplication routinePetApplication);
}
