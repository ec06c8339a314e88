/*
 * Tree node for parsed list entries, with nested children and question ids; equality and hashing
 * use only Name.
 */
package com.telbeza.constellation.repository.models;

import java.util.List;
import java.util.Objects;

public class Item {
    public String Name;
    public String Type;
    public String Anchor;
    public String Locked;
    public String IconName;
    public String TargetId;
    public String ProductKey;
    public List<Item> items;
    public List<Integer> questions;
    public String progressPercentage ;
    public String correctPercentage ;

    @Override
    public boolean equals(Object o) {
        // Two items with the same Name, including both null, are equal even if their children,
        // type or other fields differ; hashCode uses Name alone to stay consistent with this.
        if (o instanceof Item) {
            if (Objects.equals(((Item) o).Name, Name)) {
                // They have the same name
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(Name);
    }
}
