package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.LinkedList;
import java.util.List;

/**
 * The loaded pages of a list, kept in order up to a capacity: a page put in front pushes the
 * last items out, a page put at the end pushes the first ones out.
 */
public class QuestionPageStore {
    private final int capacity;
    private final LinkedList<Object> items = new LinkedList<Object>();

    public QuestionPageStore(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void prepend(List page) {
        if (page != null) {
            items.addAll(0, page);
            while (items.size() > capacity) {
                items.removeLast();
            }
        }
    }

    public synchronized void append(List page) {
        if (page != null) {
            items.addAll(page);
            while (items.size() > capacity) {
                items.removeFirst();
            }
        }
    }

    public synchronized Object first() {
        return items.isEmpty() ? null : items.getFirst();
    }

    public synchronized Object last() {
        return items.isEmpty() ? null : items.getLast();
    }

    public synchronized Object[] snapshot() {
        return items.toArray();
    }

    public synchronized void clear() {
        items.clear();
    }
}
