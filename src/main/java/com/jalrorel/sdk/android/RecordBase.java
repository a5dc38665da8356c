package com.jalrorel.sdk.android;

/**
 * The fields of a stored record: its id, name, versions and context.
 */
public abstract class RecordBase {
    /**
     * Subclasses set these; until then the numbers are 0 and the texts null.
     */
    protected int id;
    protected String name;
    protected String codeVersion;
    protected String dataVersion;
    protected long version;
    protected String context;
}
