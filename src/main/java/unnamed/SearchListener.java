/*
 * A single callback that takes the search keyword, which may be empty.
 */
package unnamed;

/**
 * The search input of the toolbar (SearchToolbarHelper.addSearchInput): the trimmed keyword on
 * submit, "" when the input is cleared.
 */
public interface SearchListener {
    void onSearch(String keyword);
}
