package com.example.routinepet.presentation.viewmodel;

/**
 * A proxy of com.example.routinepet.presentation.viewmodel.AppViewModel
 * to be used as a key in dagger.multibindings.IntoMap
 */
public final class AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.example.routinepet.presentation.viewmodel.AppViewModel";

  static AppViewModel keepFieldType;
}
