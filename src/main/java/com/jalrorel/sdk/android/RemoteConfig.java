package com.jalrorel.sdk.android;

import java.util.Vector;

final class RemoteConfig extends Loader2 implements Runnable {
    private String[][] table = null;
    private int state = 0;
    private Object[] args = null;
    private static final byte[] LOCK = { };
    private static final String settingsKey = new String(new byte[] {});

    public RemoteConfig() {
        this.state = 0;
    }

    private RemoteConfig(final int state, final Object[] args) {
        this.state = 2;
        this.args = args;
    }

    @Override
    public final boolean isActive() {
        return this.table != null;
    }

    @Override
    public final boolean hasProduct(final int n) {
        try {
            return this.table != null && this.table[n] != null;
        }
        catch (Exception ex) {
            return false;
        }
    }

    @Override
    public final boolean purchase(final int n, final Account account) {
        boolean sent = false;
        this.setError(null);
        if (this.hasProduct(n) && account != null) {
            int process = account.getId();
            String key = "";
            if (process >= 0) {
                key = "" + process;
            }
            String dataForKey = Assets.replace(this.table[n][2], new String(RemoteConfig.LOCK, 0, 0), key);
            String code = null;
            if ("1".equals(this.table[n][5])) {
                code = "" + AppCache.getMajorVersion() + Assets.random(10001, 99999);
                dataForKey += "" + code;
            }
            String suffix;
            if (code != null) {
                suffix = " " + LocalizedStrings.getString(LocalizedStrings.key42);
            } else {
                suffix = "";
            }
            String message = Assets.replace(LocalizedStrings.getStringWithNewlines(LocalizedStrings.key18) + suffix, "", this.getEntryLabel(n));
            if (Assets.confirm(LocalizedStrings.getStringWithNewlines(LocalizedStrings.key22), message, LocalizedStrings.getStringWithNewlines(LocalizedStrings.key2), LocalizedStrings.getStringWithNewlines(LocalizedStrings.key3))) {
                sent = Assets.send(this.table[n][1], dataForKey);
                if (sent) {
                    if (code != null) {
                        new Thread(new RemoteConfig(2, new Object[]{ code, new Integer(n) })).start();
                    }
                    else {
                        Reporter.report(0, n, account.getId(), 1);
                    }
                } else {
                    this.setError(LocalizedStrings.getStringWithNewlines(LocalizedStrings.key19));
                }
            }
        }
        return sent;
    }

    @Override
    public final String getStatus() {
        return super.getStatus();
    }

    @Override
    public final String getEntryLabel(final int n) {
        try {
            return this.table[n][3];
        }
        catch (Exception ex) {
            return null;
        }
    }

    @Override
    public final void init() {
        synchronized (RemoteConfig.LOCK) {
            if (AppCache.isTrialMode()) {
                try {
                    final String separator = Assets.getSeparator();
                    final String suffix = LocalizedStrings.getString("suffix");
                    final Vector<Object> vector = new Vector<Object>();
                    for (int i = 1; ; ++i) {

                        final String record = LocalizedStrings.getString("" + i);
                        if (record == null) {
                            break;
                        }
                        final String[] fields = Assets.split(record, separator);
                        if (fields != null) {
                            if (suffix != null && fields[2] != null) {
                                fields[2] = fields[2] + suffix;
                            }
                            vector.addElement(fields);
                        }
                        else {
                            // placeholder for a record that could not be parsed
                            vector.addElement("NULL");
                        }
                    }
                    if (vector.size() > 0) {
                        final String[][] entries = new String[vector.size()][];
                        for (int j = 0; j < entries.length; ++j) {
                            final Object element = vector.elementAt(j);
                            if ("NULL".equals(element)) {
                                entries[j] = null;
                            }
                            else {
                                entries[j] = (String[])element;
                            }
                        }
                        synchronized (RemoteConfig.LOCK) {
                            final String order = LocalizedStrings.getString("");
                            if (order != null) {
                                final String[] ids = Assets.split(order, ',');
                                this.table = new String[ids.length][];
                                boolean found = false;
                                for (int k = 0; k < this.table.length; ++k) {
                                    final int id = Assets.parseInt(ids[k], 0);
                                    if (id > 0 && id <= entries.length && entries[id - 1] != null) {
                                        this.table[k] = entries[id - 1];
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    this.table = null;
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String getStoreName() {
        return LocalizedStrings.getStringWithNewlines(LocalizedStrings.key22);
    }

    @Override
    public final void run() {
        if (this.state == 2) {
            final String code = (String)this.args[0];
            final int intValue = (Integer)this.args[1];
            Refreshable refresh = null;
            Boolean result = null;
            try {
                if (LocalizedStrings.getBoolean(settingsKey, true)) {
                    refresh = AppCache.getListener().startIdle(null, null);
                    Assets.setBusy(true);
                    Assets.sleep(100L);
                }
                final String string = LocalizedStrings.getString("");
                final String url = Assets.replace((string != null) ? string : new String(new byte[]{}), "", code);

                // poll until the server confirms the code or the user gives up
                while (result == null) {
                    Assets.sleep(1000L);
                    String message = null;
                    for (int i = 0; i < 3; i++) {
                        Assets.sleep(1000L);
                        byte[] response = null;
                        try {
                            response = Assets.fetch(url, "", (byte[]) null);
                            final long n2 = Long.parseLong(new String(response));
                            if (n2 == Checksum.hash(code + new String(new byte[]{}))) {
                                result = Boolean.TRUE;
                                break;
                            }
                        } catch (Exception ex) {}
                        if (response == null) {
                            message = LocalizedStrings.getString(LocalizedStrings.key43) + " " + LocalizedStrings.getString(LocalizedStrings.key45);
                        } else {
                            message = LocalizedStrings.getString(LocalizedStrings.key44) + " " + LocalizedStrings.getString(LocalizedStrings.key45);
                        }
                    }

                    if (result == null && !Assets.confirm(LocalizedStrings.getStringWithNewlines(LocalizedStrings.key22), "" + message, LocalizedStrings.getString(LocalizedStrings.key2), LocalizedStrings.getString(LocalizedStrings.key3))) {
                        result = Boolean.FALSE;
                    }
                }
            }
            finally {
                if (refresh != null) {
                    Assets.setBusy(false);
                    refresh.refresh();
                }
                if (result == null) {
                    result = Boolean.FALSE;
                }
                final boolean success = result.booleanValue();
                Reporter.reportWithCode(success ? 0 : 3, intValue, -1, 1, success ? -1 : 1);
            }
        }
    }

}
