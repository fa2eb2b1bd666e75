/*
 * Order request that adds a feature type and feature data to a base request. Only productCode and
 * redemptionCode are copied from it, so orderType, offerCode and payType stay null.
 */
package com.obnevio.wallet.request.orders;

public class CreateFeatureOrderRequest extends CreateOrderRequest {
    public String featuresType;
    public String featuresData;

    public CreateFeatureOrderRequest(String featuresType, String featuresData, CreateOrderRequest createOrderRequest) {
        this.featuresType = featuresType;
        this.featuresData = featuresData;
        this.productCode = createOrderRequest.productCode;
        this.redemptionCode = createOrderRequest.redemptionCode;
    }
}
