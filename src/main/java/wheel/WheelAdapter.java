package wheel;

/**
 * The items of a picker wheel, shown as text.
 */
public class WheelAdapter {
    private final Object[] items;

    public WheelAdapter(Object[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : "";
    }
}
