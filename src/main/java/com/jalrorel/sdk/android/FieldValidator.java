package com.jalrorel.sdk.android;

final class FieldValidator extends Validator
{
    private int type;
    private boolean emptyAllowed;
    
    public FieldValidator(final int type, final boolean emptyAllowed) {
        this.type = -1;
        this.emptyAllowed = false;
        if (type < 0) {
            throw new IllegalArgumentException("type " + type);
        }
        this.type = type;
        this.emptyAllowed = emptyAllowed;
    }
    
    @Override
    public final String validate(final String dataForKey) {
        String error = null;
        if (dataForKey == null || dataForKey.length() == 0) {
            if (!this.emptyAllowed) {
                error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key29, "");
            }
        }
        else {
            switch (this.type) {
                case 0: {
                    char ch = '\0';
                    boolean cond = false;
                    for (int i = 0; i < dataForKey.length(); ++i) {
                        ch = dataForKey.charAt(i);
                        cond = Assets.isDigit(ch);
                        if (!cond) {
                            error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key30, "");
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    char c;
                    boolean cond = false;
                    for (int i = 0; i < dataForKey.length(); ++i) {
                    	c = dataForKey.charAt(i);
                        cond = Assets.isDigit(c);
                        if (!cond && (i > 0 || c != '+')) {
                            error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key31, "");
                            break;
                        }
                    }
                    break;
                } 
                case 2: {
                    if (dataForKey.indexOf("@") < 0 || dataForKey.indexOf(".") < 0) {
                        error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key32, "");
                        break;
                    }
                    break;
                }
                case 3: {
                    if (dataForKey.length() < 4) {
                        error = Assets.replace(LocalizedStrings.getStringOrDefault(LocalizedStrings.key33, ""), "", "");
                        break;
                    }
                    if (dataForKey.length() > 24) {
                        error = Assets.replace(LocalizedStrings.getStringOrDefault(LocalizedStrings.key34, ""), "", "");
                        break;
                    }
                    if (dataForKey.startsWith(".") || dataForKey.endsWith(".")) {
                        error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key35, "");
                        break;
                    }
                    boolean cond = true;
                    for (int i = 0; i < dataForKey.length(); ++i) {
                        final char ch = dataForKey.charAt(i);
                        cond = (Assets.isDigit(ch) || Assets.isLowerLetter(ch) || Assets.isUpperLetter(ch) || ch == '.' || ch == '_');
                        if (!cond) {
                            error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key36, "");
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    if (dataForKey.length() < 4) {
                        error = Assets.replace(LocalizedStrings.getStringOrDefault(LocalizedStrings.key33, ""), "", "");
                        break;
                    }
                    if (dataForKey.length() > 50) {
                        error = Assets.replace(LocalizedStrings.getStringOrDefault(LocalizedStrings.key34, ""), "", "");
                        break;
                    }
                    boolean cond = true;
                    for (int i = 0; i < dataForKey.length(); ++i) {
                        final char ch = dataForKey.charAt(i);
                        cond = (Assets.isDigit(ch) || Assets.isLowerLetter(ch) || Assets.isUpperLetter(ch) || ch == '.' || ch == '_' || ch == '@' || ch == '#');
                        if (!cond) {
                            error = LocalizedStrings.getStringOrDefault(LocalizedStrings.key36, "");
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    break;
                }
                default: {
                    throw new IllegalStateException("type " + this.type);
                }
            }
        }
        return error;
    }
}
