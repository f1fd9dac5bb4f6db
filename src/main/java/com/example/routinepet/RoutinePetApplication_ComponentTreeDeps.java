/*
 * Declares an empty final class with no fields or methods.
 */
package com.example.routinepet;

public final class RoutinePetApplication_ComponentTreeDeps {
}
