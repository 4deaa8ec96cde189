package unnamed;

/**
 * Gives access to an item's string identifier and image URL.
 */
public interface ImageItem {
    public String getId();
    public String getImageUrl();
}
