/*
 * Mutable holder for a list of search entries together with a label, start, end and count.
 */
package unnamed;

import java.util.List;

public final class SearchResultInfo {
	public List<SearchContent> entries;

	public String label;

	public int start;

	public int end;

	public int count;
}
