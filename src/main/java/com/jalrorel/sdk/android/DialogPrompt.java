package com.jalrorel.sdk.android;

/**
 * A prompt shown in an Android dialog; its listeners (BackKeyBlocker, ProgressDialogCancelListener) are made for it.
 */
class DialogPrompt {
}
