/*
 * Wraps a base adapter and inserts title rows between its sections, mapping every list row either
 * to a Section or to a base position. setSections sorts the sections and computes each header's
 * list row; every other call scans that array to decide whether a row is a header and, if not, how
 * many headers come before it. Headers get view type 0 and a high id, and all base view types
 * shift up by one.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Shows the rows of another adapter with a header row before each section: the header of section
 * k sits at row firstPosition + k. Headers can't be tapped.
 */
public class SectionedHeaderAdapter extends BaseAdapter {

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        /**
         * The header's list row, written by setSections; it stays 0 until then.
         */
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static final int TYPE_HEADER = 0;

    private final Context context;
    private final BaseAdapter base;
    private final int headerLayoutRes;
    private final int headerTextViewId;
    private Section[] sections = new Section[0];

    public SectionedHeaderAdapter(Context context, BaseAdapter base, int headerLayoutRes, int headerTextViewId) {
        this.context = context;
        this.base = base;
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextViewId = headerTextViewId;
    }

    public void setSections(Section[] sections) {
        // Cloned so the caller's array keeps its order; the Section objects themselves are shared
        // and get their sectionedPosition written.
        this.sections = sections.clone();
        Arrays.sort(this.sections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        for (int k = 0; k < this.sections.length; k++) {
            // k headers come before section k, so its header row is firstPosition + k: sections at
            // base 0 and 3 get header rows 0 and 4, and base row 3 lands at row 5.
            this.sections[k].sectionedPosition = this.sections[k].firstPosition + k;
        }
        notifyDataSetChanged();
    }

    /** The list row of the header of the section at index, counted in section order. */
    public int getSectionedPosition(int index) {
        return sections[index].sectionedPosition;
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    /** The base adapter's position of a row, or -1 for a header. */
    private int basePosition(int position) {
        if (sectionAt(position) != null) {
            return -1;
        }
        // Subtracts the headers at or before the row, and the sort lets the loop stop at the first
        // later header. With headers at 0 and 4, row 5 gives 5 − 2 = 3 and row 2 gives 2 − 1 = 1.
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > position) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public int getCount() {
        return base.getCount() + sections.length;
    }

    @Override
    public Object getItem(int position) {
        Section section = sectionAt(position);
        return section != null ? section : base.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        Section section = sectionAt(position);
        // Header ids count down from Integer.MAX_VALUE, one per header row, so they differ from
        // each other and from small base ids.
        return section != null ? Integer.MAX_VALUE - section.sectionedPosition : base.getItemId(basePosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is kept for headers, so ListView hands a header's recycled view only to another
        // header, which makes the reuse in getView safe.
        return base.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? TYPE_HEADER : base.getItemViewType(basePosition(position)) + 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for every row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return sectionAt(position) == null && base.isEnabled(basePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section section = sectionAt(position);
        if (section == null) {
            return base.getView(basePosition(position), convertView, parent);
        }
        View header = convertView != null ? convertView : LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
        ((TextView) header.findViewById(headerTextViewId)).setText(section.title);
        return header;
    }
}
