/*
 * Keeps a list of save slots as { id, name } string pairs plus one loaded active account, all
 * guarded by locking the slot list. Slot objects are created by reflection from the class given to
 * init, which must run first or createInstance fails. Changes to the list or active slot are
 * written straight back through save as an encrypted record, and load reads the same layout back.
 * Switching the active slot saves and unloads the previous account before activating the new one.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class SlotManager
{
    // Each entry is { id, name }
    static final Vector slots;
    /**
     * The only fully loaded account; slotAt hands this same instance back for its index instead of
     * loading a copy.
     */
    private static Account activeSlot;
    private static Class slotClass;
    
    private SlotManager() {
    }
    
    /**
     * Matches the active account's id against the id column, so it returns -1 when there is no
     * active slot or its id is no longer listed.
     */
    public static final int getActiveIndex() {
        synchronized (SlotManager.slots) {
            final Account activeSlot = getActive();
            int n = -1;
            if (activeSlot != null) {
                n = indexOf(activeSlot.getId() + "", true);
            }
            return n;
        }
    }
    
    /**
     * Returns -1 without changes for a null name, a duplicate name, or when 20 slots already
     * exist; otherwise the new slot is saved, made active and its index returned.
     */
    public static final int addSlot(final String name) {
        synchronized (SlotManager.slots) {
            int n = -1;
            if (SlotManager.slots.size() < 20 && name != null && !containsName(name)) {
                final String[] array = { nextFreeId() + "", name };
                final Account slot = createInstance();
                slot.init(array);
                slot.save();
                SlotManager.slots.addElement(array);
                setActive(slot);
                save();
                n = SlotManager.slots.size() - 1;
            }
            return n;
        }
    }
    
    /**
     * The computed target ranges from -1 to size, so with three slots moving forward from index 2
     * lands on 3 and wraps to 0, and moving back from 0 lands on -1 and wraps to 2.
     */
    private static final int switchSlot(final boolean forward) {
        synchronized (SlotManager.slots) {
            if (SlotManager.activeSlot != null && SlotManager.slots.size() > 1) {
                final int n = (forward ? 1 : -1) + indexOf(SlotManager.activeSlot.getId() + "", true);
                int n2;
                // Wrap around at both ends of the list
                if (n >= SlotManager.slots.size()) {
                    n2 = n % SlotManager.slots.size();
                }
                else if (n < 0) {
                    n2 = SlotManager.slots.size() - Math.abs(n);
                }
                else {
                    n2 = n;
                }
                if (activateSlot(n2)) {
                    return n2;
                }
                return -1;
            }
            else {
                return -1;
            }
        }
    }
    
    /**
     * Must run before any slot is created, since createInstance uses the class stored here. The
     * stored active index is activated straight away; an out-of-range index such as -1 from a
     * failed load leaves no active slot.
     */
    static final void init(final Class slotClass) {
        SlotManager.slotClass = slotClass;
        final String s = new String(new byte[] {});
        LocalizedStrings.put(s + "0", new byte[] {});
        LocalizedStrings.put(s + "1", new byte[] {});
        LocalizedStrings.put(s + "2", new byte[] {});
        LocalizedStrings.put(s + "3", new byte[] {});
        LocalizedStrings.put(s + "4", new byte[] {});
        LocalizedStrings.put(s + "5", new byte[] {});
        LocalizedStrings.put(s + "6", new byte[] {});
        LocalizedStrings.put(Assets.decode((byte[])LocalizedStrings.getObject((Object)(s + "6")), true), new Message(5));
        if (SlotManager.slotClass != null) {
            activateSlot(load());
            final Account active = getActive();
            // Resuming the active account takes precedence; the dispatch happens only when there
            // is nothing to resume and all the online checks pass.
            if (active != null && active.needsResume()) {
                active.resume();
            }
            else if (AppCache.getMode() == 1 && Account.isOnlineEnabled() && Account.getOnlineState() != 2 && !Account.isOnlineBlocked() && LocalizedStrings.getBoolean("lib.use_lycp", true)) {
                Dispatcher.dispatch((byte)8, null);
            }
        }
    }
    
    /**
     * Each call loads a fresh account from the stored pair, even for the index already active, and
     * the list is saved only when both loading and activation succeed.
     */
    public static final boolean activateSlot(final int n) {
        synchronized (SlotManager.slots) {
            if (n >= 0 && n < SlotManager.slots.size()) {
                final Account instance = createInstance();
                if (instance.load((String[])SlotManager.slots.elementAt(n)) && setActive(instance)) {
                    save();
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * The previous account is saved and unloaded before the new one activates, so its state is
     * persisted before the reference is replaced; null is refused and returns false.
     */
    private static final boolean setActive(final Account activeSlot) {
        synchronized (SlotManager.slots) {
            if (activeSlot != null) {
                if (SlotManager.activeSlot != null) {
                    SlotManager.activeSlot.save();
                    SlotManager.activeSlot.unload();
                }
                SlotManager.activeSlot = activeSlot;
                SlotManager.activeSlot.activate();
                Assets.collectGarbage();
                return true;
            }
            return false;
        }
    }
    
    /**
     * Builds one row per loadable slot with the score as text in the third column, ordered by
     * ascending score; reversed flips the order and the first column is then overwritten with the
     * 1-based rank.
     */
    public static final String[][] listSlots(final String s, final boolean reversed) {
        synchronized (SlotManager.slots) {
            final Vector vector = new Vector<String[]>(SlotManager.slots.size());
            for (int i = 0; i < SlotManager.slots.size(); ++i) {
                final Account slot = slotAt(i);
                if (slot != null) {
                    // The slot class must also implement ScoreProvider, otherwise this cast
                    // throws.
                    final int score = ((ScoreProvider) slot).getScore(s);
                    final String scoreSuffix = "";
                    final String rankPlaceholder = "";
                    final String name = slot.getName();
                    final StringBuilder sb = new StringBuilder();
                    sb.append(score);
                    sb.append(scoreSuffix);
                    final String[] array = { rankPlaceholder, name, sb.toString(), (getActiveIndex() == i) ? "" : "" };
                    // Insert sorted by score, ascending
                    for (int size = vector.size(), j = 0; j <= size; ++j) {
                        if (j == vector.size()) {
                            vector.addElement(array);
                            break;
                        }
                        if (Assets.parseInt(array[2], 0) <= Assets.parseInt(((String[]) vector.elementAt(j))[2], 0)) {
                            vector.insertElementAt(array, j);
                            break;
                        }
                    }
                }
            }
            final String[][] array2 = new String[vector.size()][];
            for (int k = 0; k < array2.length; ++k) {
                final String[] array3 = (String[]) vector.elementAt(reversed ? (array2.length - 1 - k) : k);
                array3[0] = k + 1 + "";
                array2[k] = array3;
            }
            Assets.collectGarbage();
            return array2;
        }
    }
    
    public static final int nextSlot() {
        synchronized (SlotManager.slots) {
            return switchSlot(true);
        }
    }
    
    /**
     * The last remaining slot cannot be removed. If the active slot is removed, the one now at the
     * same index is activated, or the previous one when the last index was removed; with three
     * slots and active index 2 removed, index 1 becomes active. Returns the resulting active
     * index.
     */
    public static final int removeSlot(final int n) {
        synchronized (SlotManager.slots) {
            if (SlotManager.slots.size() > 1 && n >= 0 && n < SlotManager.slots.size()) {
                final Account slot = slotAt(n);
                if (slot != null) {
                    // Checked before removal because getActiveIndex looks the id up in the list
                    // and would find nothing afterwards.
                    final boolean wasActive = n == getActiveIndex();
                    SlotManager.slots.removeElementAt(n);
                    if (wasActive) {
                        int n2 = n;
                        if (n >= SlotManager.slots.size()) {
                            n2 = n - 1;
                        }
                        // Activating first saves and unloads the removed account through
                        // setActive, and only then is its data deleted below.
                        activateSlot(n2);
                    }
                    slot.deleteData();
                    slot.dispose();
                    save();
                }
            }
            return getActiveIndex();
        }
    }
    
    /**
     * byId compares against the id column, otherwise the name column; entries that throw while
     * being read are skipped rather than failing the lookup.
     */
    private static final int indexOf(final String s, final boolean byId) {
        synchronized (SlotManager.slots) {
            for (int i = 0; i < SlotManager.slots.size(); ++i) {
                try {
                    final String[] array = (String[]) SlotManager.slots.elementAt(i);
                    if (byId) {
                        if (array[0].equals(s)) {
                            return i;
                        }
                    }
                    else if (array[1].equals(s)) {
                        return i;
                    }
                }
                catch (Exception ex) {}
            }
            return -1;
        }
    }
    
    public static final boolean containsName(final String name) {
        synchronized (SlotManager.slots) {
            for (int i = 0; i < SlotManager.slots.size(); ++i) {
                try {
                    if (((String[]) SlotManager.slots.elementAt(i))[1].equals(name)) {
                        return true;
                    }
                    continue;
                }
                catch (Exception ex) {}
            }
            return false;
        }
    }
    
    public static final int size() {
        synchronized (SlotManager.slots) {
            return SlotManager.slots.size();
        }
    }
    
    /**
     * The argument is a slot id, not a position; it is turned into a position through the id
     * column before loading.
     */
    static final Account getSlot(final int n) {
        synchronized (SlotManager.slots) {
            return slotAt(indexOf(n + "", true));
        }
    }
    
    /**
     * Returns null for an out-of-range index or a failed load; non-active slots get a new instance
     * each call.
     */
    private static Account slotAt(final int n) {
        synchronized (SlotManager.slots) {
            if (n >= 0) {
                if (n < SlotManager.slots.size()) {
                    if (n == getActiveIndex()) {
                        return getActive();
                    }
                    final String[] array = (String[]) SlotManager.slots.elementAt(n);
                    final Account instance = createInstance();
                    if (instance.load(array)) {
                        return instance;
                    }
                }
            }
            return null;
        }
    }
    
    public static final String[] getNames() {
        synchronized (SlotManager.slots) {
            final String[] array = new String[SlotManager.slots.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = ((String[]) SlotManager.slots.elementAt(i))[1];
            }
            return array;
        }
    }
    
    static final Account getActive() {
        synchronized (SlotManager.slots) {
            return SlotManager.activeSlot;
        }
    }
    
    /**
     * Exceptions are swallowed, and the active reference stays set after its data is unloaded.
     */
    static final void flushActive() {
        try {
            final Account active = getActive();
            if (active != null) {
                active.save();
                active.unload();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Despite the name this returns the id column, while getNames returns the name column.
     */
    static final String[] getSlotNames() {
        synchronized (SlotManager.slots) {
            final String[] array = new String[SlotManager.slots.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = ((String[]) SlotManager.slots.elementAt(i))[0];
            }
            return array;
        }
    }
    
    /**
     * Any reflection failure, including init not having set a class, is rethrown as a
     * RuntimeException carrying the original exception's text.
     */
    static final Account createInstance() {
        synchronized (SlotManager.slots) {
            try {
                return (Account) SlotManager.slotClass.newInstance();
            }
            catch (Exception ex) {
                throw new RuntimeException("" + ex);
            }
        }
    }
    
    static final String getStorePath() {
        return AppCache.getStoreName() + Assets.decode(new byte[] {}, true);
    }
    
    /**
     * Record layout is the slot count, each id and name through writeString, then the active index
     * or -1; load must read in exactly this order. Write failures are silently ignored.
     */
    private static final void save() {
        synchronized (SlotManager.slots) {
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataWriter dataWriter = new DataWriter(byteArrayOutputStream);
                final int size = SlotManager.slots.size();
                dataWriter.writeInt(size);
                for (int i = 0; i < size; ++i) {
                    final String[] array = (String[]) SlotManager.slots.elementAt(i);
                    dataWriter.writeString(array[0]);
                    dataWriter.writeString(array[1]);
                }
                int n;
                if (SlotManager.activeSlot != null) {
                    n = indexOf(SlotManager.activeSlot.getId() + "", true);
                }
                else {
                    n = -1;
                }
                dataWriter.writeInt(n);
                Assets.closeWriter(dataWriter);
                Assets.writeRecord(getStorePath(), byteArrayOutputStream.toByteArray());
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * The list is cleared only after the record opens, so a missing record keeps the current list
     * and returns -1; a read error midway keeps the pairs read so far and also returns -1.
     */
    private static final int load() {
        synchronized (SlotManager.slots) {
            int activeIndex = -1;
            DataReader reader = null;
            try {
                reader = Assets.openReader(getStorePath());
                SlotManager.slots.removeAllElements();
                for (int count = reader.readInt(), i = 0; i < count; ++i) {
                    SlotManager.slots.addElement(new String[] { reader.readString(), reader.readString() });
                }
                activeIndex = reader.readInt();
            }
            catch (Exception ex) {}
            finally {
                Assets.closeReader(reader);
            }
            return activeIndex;
        }
    }
    
    /**
     * Ids that don't parse count as -1, so an empty list yields 0 and ids "0", "3", "1" yield 4.
     */
    private static final int nextFreeId() {
        synchronized (SlotManager.slots) {
            int maxId = -1;
            for (int i = 0; i < SlotManager.slots.size(); ++i) {
                final String[] array = (String[]) SlotManager.slots.elementAt(i);
                final int id = Assets.parseInt(array[0], -1);
                if (id > maxId) {
                    maxId = id;
                }
            }
            return maxId + 1;
        }
    }
    
    static {
        slots = new Vector();
        SlotManager.activeSlot = null;
        SlotManager.slotClass = null;
    }
}
