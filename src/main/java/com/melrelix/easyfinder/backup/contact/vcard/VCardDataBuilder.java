package com.melrelix.easyfinder.backup.contact.vcard;

import android.content.ContentResolver;
import android.content.Context;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each parsed card into a VCardEntry and hands it to the entry handlers, in the order they
 * were added. The parser has already decoded the text, so the charsets need no second pass here.
 */
public class VCardDataBuilder implements VCardInterpreter {
    private final List<VCardEntryHandler> handlers = new ArrayList<VCardEntryHandler>();

    public VCardDataBuilder(Context context, ContentResolver resolver, String sourceCharset, String targetCharset,
            boolean strictLineBreaking, int vcardType) {
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void start() {
        for (VCardEntryHandler handler : handlers) {
            handler.onStart();
        }
    }

    @Override
    public void onCard(VCard card) {
        VCardEntry entry = new VCardEntry(card);
        for (VCardEntryHandler handler : handlers) {
            handler.onEntryCreated(entry);
        }
    }

    @Override
    public void end() {
        for (VCardEntryHandler handler : handlers) {
            handler.onEnd();
        }
    }
}
