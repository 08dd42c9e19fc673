/*
 * Indexes menu groups and items by id and arranges the groups into a tree for display. The
 * expected order is addGroup for every group, then sortGroups to sort by name and link children,
 * then filterGroups to choose the top-level sections. After that, selectSection and getGroups
 * flatten the tree for one tab or for all sections. Items live in their own id map, while each
 * group's own item list is only emptied here by resetItems.
 */
package app.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The menu of the business (or of one location): its groups, linked parent to child, and its
 * items. Sections are the top-level groups the business or location lists; a tab menu shows one
 * section at a time, a list menu all of them.
 */
public class MenuCatalog {
    private final ArrayList<GroupDetail> allGroups = new ArrayList<>();
    private final HashMap<String, GroupDetail> groupsById = new HashMap<>();
    private final HashMap<String, ItemDetail> itemsById = new HashMap<>();
    private final ArrayList<GroupDetail> sections = new ArrayList<>();
    /** The section a tab shows; -1 until one is chosen, meaning all of them. */
    private int selectedSection = -1;

    public void addGroup(GroupDetail group) {
        allGroups.add(group);
        // A repeated id replaces the map entry, but allGroups keeps both groups.
        groupsById.put(group.getGroupId(), group);
    }

    /** Orders the groups by name and attaches each group to its parent. */
    public void sortGroups() {
        // Sorting happens before linking, so each parent receives its children in case-insensitive
        // name order.
        Collections.sort(allGroups, (a, b) -> a.getGroupName().compareToIgnoreCase(b.getGroupName()));
        for (GroupDetail group : allGroups) {
            GroupDetail parent = group.getParentGroupId() == null ? null : groupsById.get(group.getParentGroupId());
            // The contains check lets sortGroups run again without duplicating children; a group
            // whose parent id is unknown stays unlinked, and filterGroups treats it as top-level.
            if (parent != null && !parent.getChildGroups().contains(group)) {
                parent.addChildGroup(group);
            }
        }
    }

    /**
     * Keeps as sections the top-level groups listed in groupIds, in that order (all top-level
     * groups when the list is empty).
     */
    public void filterGroups(ArrayList<String> groupIds) {
        sections.clear();
        if (groupIds.isEmpty()) {
            for (GroupDetail group : allGroups) {
                // A group is top-level when it has no parent id or its parent id matches no loaded
                // group.
                if (group.getParentGroupId() == null || !groupsById.containsKey(group.getParentGroupId())) {
                    sections.add(group);
                }
            }
        } else {
            for (String id : groupIds) {
                GroupDetail group = groupsById.get(id);
                // Unknown ids, repeats and ids of child groups are skipped: with C a child of A,
                // the list [B, A, B, C] yields the sections [B, A].
                if (group != null && !sections.contains(group) && !groupsById.containsKey(group.getParentGroupId())) {
                    sections.add(group);
                }
            }
        }
    }

    public void clearItems() {
        // This empties only the id map, while resetItems empties only the groups' own lists;
        // neither does the other's work.
        itemsById.clear();
    }

    /** Empties every group's item list before the items are loaded again. */
    public void resetItems() {
        for (GroupDetail group : allGroups) {
            group.getItems().clear();
        }
    }

    public void addItem(ItemDetail item) {
        itemsById.put(item.getItemId(), item);
    }

    public GroupDetail findGroup(String groupId) {
        return groupsById.get(groupId);
    }

    public ItemDetail findItem(String itemId) {
        return itemsById.get(itemId);
    }

    /**
     * The groups to list, each followed by its child groups: those of the chosen section, or of
     * every section when none is chosen. Groups that only hold other groups are left out.
     */
    public ArrayList<GroupDetail> getGroups() {
        ArrayList<GroupDetail> groups = new ArrayList<>();
        // Any index outside the sections, -1 included, falls back to listing every section.
        if (selectedSection >= 0 && selectedSection < sections.size()) {
            addTree(sections.get(selectedSection), groups);
        } else {
            for (GroupDetail section : sections) {
                addTree(section, groups);
            }
        }
        return groups;
    }

    private static void addTree(GroupDetail group, ArrayList<GroupDetail> groups) {
        // A group holding only child groups is skipped but its children are still visited: a
        // "Pizza" section with no items and children "Red" and "White" yields [Red, White]; a
        // group with neither items nor children is still listed.
        if (!group.getItems().isEmpty() || group.getChildGroups().isEmpty()) {
            groups.add(group);
        }
        for (GroupDetail child : group.getChildGroups()) {
            addTree(child, groups);
        }
    }

    public int getSectionCount() {
        return sections.size();
    }

    public List<GroupDetail> getSections() {
        return sections;
    }

    public void selectSection(int section) {
        selectedSection = section;
    }

    public GroupDetail getCurrentSection() {
        // -1 maps to the first section; with no sections, get(0) throws IndexOutOfBoundsException,
        // so at least one section is required.
        return sections.get(Math.max(selectedSection, 0));
    }
}
