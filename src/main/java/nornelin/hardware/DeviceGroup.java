package nornelin.hardware;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A USB vendor id with the product ids of that vendor that count as card readers.
 */
public class DeviceGroup {
    private final int vendorId;
    private final Set<Integer> productIds = new LinkedHashSet<>();

    public DeviceGroup(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getVendorId() {
        return vendorId;
    }

    /**
     * A product id added twice is kept once.
     */
    public void addProductId(int productId) {
        productIds.add(productId);
    }

    public Collection<Integer> getProductIds() {
        return productIds;
    }
}
