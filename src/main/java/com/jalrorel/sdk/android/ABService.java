package com.jalrorel.sdk.android;

public class ABService extends SdkService {
}
