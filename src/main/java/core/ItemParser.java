/*
 * Turns an incoming intent into an OpenItem, picking the item class by the intent's MIME type.
 */
package core;

import android.content.Intent;

import model.AttachmentItem;
import model.IntentItem;
import model.OpenItem;

/**
 * Reads an intent into the item that it hands over.
 */
public final class ItemParser {
    private ItemParser() {
    }

    /**
     * A link item for the type obdetor/link, else a file item; null when the intent has no data.
     */
    public static OpenItem parse(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        // The match is exact and case-sensitive. Any other type, including no type at all, gives
        // an IntentItem that carries that type.
        if ("obdetor/link".equals(intent.getType())) {
            return new AttachmentItem(intent.getData());
        }
        return new IntentItem(intent.getData(), intent.getType());
    }
}
