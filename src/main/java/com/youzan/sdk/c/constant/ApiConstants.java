/*
 * String constants shared by the SDK: API method names for item, inventory, on-sale, trade and
 * category-tag calls, the endpoint that UserAuth posts registrations to, and javascript: URLs that
 * trigger a share event on window.YouzanJSBridge or set a ready flag.
 */
package com.youzan.sdk.c.constant;

public interface ApiConstants {
    String ITEM_GET = "kdt.item.get";
    String ITEMS_INVENTORY_GET = "kdt.items.inventory.get";
    String ITEMS_ONSALE_GET = "kdt.items.onsale.get";
    String TRADE_GET = "kdt.trade.get";
    String ITEM_CATEGORIES_TAGS_GET = "kdt.itemcategories.tags.get";
    String ITEM_CATEGORIES_TAGS_GET_PAGE = "kdt.itemcategories.tags.getpage";

    String UNION_INDEX_URL = "https://wap.koudaitong.com/v2/buyer/kdtunion/index.json";

    String SHARE_TRIGGER_JS = "javascript:window.YouzanJSBridge.trigger('share')";
    String READY_FLAG_JS = "javascript:var isReadyForYouZanJSBridge=true;";
}
