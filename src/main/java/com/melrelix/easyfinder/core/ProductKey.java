/*
 * Key names for product, order, charge and pricing details plus purchase flags.
 */
package com.melrelix.easyfinder.core;

public enum ProductKey
{
    product_id,
    product_upgrade_cost,
    app_token,
    app_name,
    app_description,
    order_id,
    chargeId,
    isScanMainActivity,
    purchase_success,
    is_need_alert_pay,
    recomened_price,
    pricing_ratio,;
}
