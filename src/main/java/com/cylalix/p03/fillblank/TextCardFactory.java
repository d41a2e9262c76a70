/*
 * Builds a static pool of fourteen cards keyed by their anchor string, then hands cards and the
 * key set out by anchor.
 */
package com.cylalix.p03.fillblank;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

class TextCardFactory {
    private static boolean initialized = false;
    protected static HashMap<String, TextCard> cardPool = new HashMap<String, TextCard>();

    public static void create(Context context) { // 팩토리
        String anchor;

        // The flag makes repeated calls no-ops, and destroy neither resets it nor clears the pool.
        if (initialized == false) {
            initialized = true;

            for (int idx = 0; idx < 14; idx++) { // 14 이미지 개수
                // For idx 3 the padded index is 03, giving string resource anchor03 and drawable
                // han0300.
                String sanidx = String.format("%02d", idx);
                String idstr = "anchor" + sanidx; // anchor/엔카어
                int ar = context.getResources().getIdentifier(idstr, "string", context.getPackageName()); // 엔카어-> 리소스 식별자
                anchor = context.getResources().getString(ar);

                // 7자리
                idstr = "han" + sanidx + "00"; // han0000
                int ir = context.getResources().getIdentifier(idstr, "drawable", context.getPackageName());
                // Cards with equal anchor text overwrite the earlier entry, leaving fewer than
                // fourteen keys.
                cardPool.put(anchor, new TextCard(context, anchor, ir));

            }

        }
    }

    public static void destroy() {
        System.gc();
    }

    public static TextCard getCard(String anchor) {
        // Returns null for an anchor not in the pool or before create has run.
        return cardPool.get(anchor);
    }

    public static Set<String> getKeySet() {
        // The returned set is the map's live key view, not a copy.
        return cardPool.keySet();
    }
}
