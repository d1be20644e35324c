/*
 * Holds one list row's icon id, text, optional subtext, type flag and click action; onItemClick
 * runs the action and reports whether there was one.
 */
package com.midaza.abc.ui.adapter;

public class ListItem {

    public static final int TYPE_VALID = 0;
    public static final int TYPE_INVALID = 1;
    private int iconId;
    private String text;
    private String subText;
    private Runnable runnable;
    private int type;

    /**
     * A text-only item is marked TYPE_INVALID and has no action, so onItemClick returns false for
     * it.
     */
    public ListItem(String text) {
        type = TYPE_INVALID;
        this.text = text;
    }

    /**
     * Type is left at its default 0, which equals TYPE_VALID.
     */
    public ListItem(int iconId, String text, Runnable runnable) {
        this.iconId = iconId;
        this.text = text;
        this.runnable = runnable;
    }

    public ListItem setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public boolean onItemClick() {
        if (runnable == null) {
            return false;
        }
        runnable.run();
        return true;
    }
}
