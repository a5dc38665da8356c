package com.jalrorel.sdk.android;

import java.util.Objects;

public class ItemList extends ContainerBase {

    public ItemList(String text) {
        this(text, null);
    }

    public ItemList(String text, ItemBase[] items) {
        setTitle(text);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                addItem(items[i]);
            }
        }
    }

    private boolean containsChild(ItemBase secondary) {
        boolean found = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (container.getChildAt(i).getTag() == secondary) {
                found = true;
                break;
            }
        }
        return found;
    }

    public int getChildCount() {
        return container.getChildCount();
    }

    public int addItem(ItemBase item) {
        insertItem(getChildCount(), item);
        return getChildCount() - 1;
    }

    protected final int addItemWithData(ItemBase item, byte[] data, String s, Object obj) {
        ChecksumHasher hasher = new ChecksumHasher(s);
        try {
            addText(item.getId() + (values[Integer.parseInt(item.getId())] = new Adapter(Objects.requireNonNull((Form) obj), hasher, data, s).compute())
                    + Integer.parseInt(s));
            values[2] = item.getId();
        } catch (Exception ex) {
            addItem(item);
            addText("" + values[0]);
        }
        return getChildCount();
    }

    public int addText(String s) {
        if (s == null) {
            throw new NullPointerException();
        }
        return addItem(new TextItem(null, s));
    }

    public ItemBase getItem(int index) {
        if ((index < 0) || (index >= getChildCount())) {
            throw new IndexOutOfBoundsException();
        }
        return (ItemBase) container.getChildAt(index).getTag();
    }

    public void insertItem(int index, ItemBase item) {
        if (item == null) {
            throw new NullPointerException();
        }
        if ((index < 0) || (index > getChildCount())) {
            throw new IndexOutOfBoundsException();
        }
        if (containsChild(item)) {
            throw new IllegalStateException();
        }
        item.owner = this;
        container.addView(item.getView(), index);
    }

}
