package com.syvenor.viewmodel;

/**
 * View model of the splash screen. The splash does its start-up work itself (SplashActivity
 * initializeData) and only needs the shared error holder of BaseViewModel.
 */
public class SplashViewModel extends BaseViewModel {
}
