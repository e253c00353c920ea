// Stand-in for the Play billing client's product details found by a query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsResult {
	private final List<ProductDetails> productDetailsList = new ArrayList<>();

	public List<ProductDetails> getProductDetailsList() {
		return productDetailsList;
	}
}
