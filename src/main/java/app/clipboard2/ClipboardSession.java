/*
 * Keeps a full list of items and a filtered list, and rebuilds the filtered list from the full one
 * on each search by a lowercased substring match. The result goes to the stored callback. setItems
 * replaces the data and then reruns the last query, so an active search still applies after the
 * items change. Whether items are matched as clippings or as groups depends on the listener's kind
 * field, which is read for each item.
 */
package app.clipboard2;

import app.settings.StringUtils;

import insets.EdgeInsetsListener;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.GroupItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The search filter of the clip and group lists. (R8 had merged it with library classes: an HTTP
 * request builder, a Play services client and a saved-state holder; those parts are not app code and
 * are left out.)
 */
public final class ClipboardSession {
    /**
     * Holds the last query given to filter, and is null until filter first runs.
     */
    public Object tags;
    public Object httpMethod;
    public Object url;
    public Object headers;
    public Object body;

    /**
     * The two lists start as separate copies of the given items; a null list leaves both empty.
     */
    public ClipboardSession(List list, BiConsumer biConsumer, EdgeInsetsListener edgeInsetsListener) {
        ArrayList sourceList = new ArrayList();
        this.url = sourceList;
        ArrayList filteredList = new ArrayList();
        this.httpMethod = filteredList;
        if (list != null) {
            sourceList.addAll(list);
            filteredList.addAll(list);
        }
        this.headers = biConsumer;
        this.body = edgeInsetsListener;
    }

    public final void filter(String query) {
        this.tags = query;
        ArrayList result = (ArrayList) this.httpMethod;
        result.clear();
        // A query that is null, empty or only whitespace means no filtering, so "  " passes every
        // item through and reports TRUE.
        boolean hasQuery = (query == null || query.trim().isEmpty()) ? false : true;
        ArrayList source = (ArrayList) this.url;
        if (hasQuery) {
            String queryLower = query.toLowerCase();
            Iterator it = source.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // The listener's kind is read again for each item rather than once per search.
                int kind = ((EdgeInsetsListener) this.body).kind;
                boolean matches = false;
                // kind 23 matches clippings by title or content, any other kind matches groups by name
                switch (kind) {
                    case 23:
                        ClippingItem clippingItem = (ClippingItem) next;
                        String queryLower2 = queryLower.toLowerCase();
                        if (StringUtils.contains(clippingItem.getTitle(), queryLower2) || StringUtils.contains(clippingItem.getContent(), queryLower2)) {
                            matches = true;
                        }
                        break;
                    default:
                        GroupItem groupItem = (GroupItem) next;
                        String queryLower3 = queryLower.toLowerCase();
                        // A group with a null name never matches; the name is lowercased, so
                        // "Work" matches a query of "WOR".
                        if (groupItem.getName() != null && groupItem.getName().toLowerCase().contains(queryLower3)) {
                            matches = true;
                        }
                        break;
                }
                if (matches) {
                    result.add(next);
                }
            }
        } else {
            result.addAll(source);
        }
        ((BiConsumer) this.headers).accept(new ArrayList(result), !hasQuery ? Boolean.TRUE : Boolean.FALSE);
    }

    public final void setItems(List list) {
        ArrayList source = (ArrayList) this.url;
        source.clear();
        ArrayList emptyList = (ArrayList) this.httpMethod;
        emptyList.clear();
        if (list != null) {
            source.addAll(list);
            emptyList.addAll(list);
        }
        // Reapplying the stored query keeps the current search after new data arrives; before any
        // search the query is null, so every item is shown.
        filter((String) this.tags);
    }
}
