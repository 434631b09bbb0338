package com.melrelix.easyfinder.backup.contact.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads every card of a stream, then hands them to an interpreter. A card of a version this
 * parser does not read stops it with VCardVersionException before any card is handed on, so the
 * caller can retry the whole stream with another parser.
 */
public class VCardParser {
    private final List<VCardVersion> versions;
    private volatile boolean cancelled;

    public VCardParser(VCardConfig config) {
        this(config.versions);
    }

    VCardParser(VCardVersion... versions) {
        this.versions = Arrays.asList(versions);
    }

    public void parse(InputStream is, String charset, VCardInterpreter interpreter, boolean canceled)
            throws IOException, VCardException {
        cancelled = canceled;
        List<VCard> cards = new ArrayList<VCard>();
        VCardReader reader = new VCardReader(new InputStreamReader(is, charset));
        try {
            VCard card;
            while (!cancelled && (card = reader.readNext()) != null) {
                if (!versions.contains(card.getVersion())) {
                    throw new VCardVersionException("vCard " + card.getVersion().getVersion());
                }
                cards.add(card);
            }
        } catch (RuntimeException e) {
            throw new VCardException(String.valueOf(e.getMessage()));
        }
        interpreter.start();
        for (VCard card : cards) {
            if (cancelled) {
                break;
            }
            interpreter.onCard(card);
        }
        interpreter.end();
    }

    public void cancel() {
        cancelled = true;
    }
}
