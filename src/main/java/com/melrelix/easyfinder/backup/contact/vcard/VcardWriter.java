package com.melrelix.easyfinder.backup.contact.vcard;

import ezvcard.VCard;
import ezvcard.io.text.VCardWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes the composer's cards to a stream as UTF-8 text; a write failure becomes the composer's
 * error reason.
 */
public class VcardWriter {
    private final VcardComposer composer;
    private final VCardWriter writer;

    public VcardWriter(VcardComposer composer, OutputStream os) {
        this.composer = composer;
        writer = new VCardWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8), composer.version);
        writer.setAddProdId(false);
    }

    boolean write(VCard card) {
        try {
            writer.write(card);
            return true;
        } catch (IOException e) {
            composer.setErrorReason(e.getLocalizedMessage());
            return false;
        }
    }

    void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            composer.setErrorReason(e.getLocalizedMessage());
        }
    }
}
