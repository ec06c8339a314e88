/*
 * Pairs a parse run's resulting items with how long the run took; both fields are public and
 * mutable.
 */
package com.telbeza.constellation.repository.parsertasks;

import com.telbeza.constellation.repository.models.Item;

import java.util.List;

public class ParseResult {
    public long runDuration;
    public List<Item> items;

    public ParseResult(long runDuration, List<Item> items) {
        this.runDuration = runDuration;
        this.items = items;
    }
}
