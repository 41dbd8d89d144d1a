/*
 * Parses a paged response into a PagedGroup. Items come from the array under itemsKey and are
 * parsed with the inherited sub-parser logic, and the paging fields are read from the same object.
 */
package com.sollenex.android.common.model.parser;

import com.sollenex.android.common.model.PagedGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedGroupParser<T> extends GroupParser {
	
	private String itemsKey = null;

	public PagedGroupParser(Parser<? extends Object> subParser) {
		super(subParser);
	}
	
	public PagedGroupParser(Parser<? extends Object> subParser, String itemsKey) {
		this(subParser);
		this.itemsKey = itemsKey;
	}

	@Override
	public PagedGroup<Object> parse(JSONObject object) throws JSONException {
		PagedGroup<Object> group = new PagedGroup<Object>();
		// Without an itemsKey, no items are read and the group holds only paging data.
		if (itemsKey != null && object.has(itemsKey) && !object.isNull(itemsKey)) {
            parse(group, object.getJSONArray(itemsKey));
        }
		if (object.has("maxPage")) {
			group.setMaxPage(object.getInt("maxPage"));
		} 
		if (object.has("page")) {
			group.setCurrentPage(object.getInt("page"));
		}
		// count, total and totalCount all set the total count; when several are present, the later
		// check wins, so totalCount overrides total and total overrides count.
		if (object.has("count")) {
			group.setTotalCount(object.getInt("count"));
		}
		if (object.has("total")) {
			group.setTotalCount(object.getInt("total"));
		}
		if (object.has("totalCount")) {
			group.setTotalCount(object.getInt("totalCount"));
		}
		return group;
	}

}
