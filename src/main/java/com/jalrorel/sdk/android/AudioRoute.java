package com.jalrorel.sdk.android;

public enum AudioRoute {
	INVALID, SPEAKER, HEADPHONES, VIBRATE, EMULATOR, OTHER
}
