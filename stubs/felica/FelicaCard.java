// Stand-in for a FeliCa card, the device the app reads (see README).
package felica;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a FeliCa card, the device the app reads. It holds an IDm, a PMm, a system code and
 * 16-byte blocks per service, and answers Read Without Encryption (command 0x06) the way a card
 * does. tag() hands it to the framework's own NfcF as a discovered Tag.
 *
 * Card file: one entry a line, hex values, '#' starts a comment.
 * <pre>
 * system 0003
 * idm 0102030405060708
 * pmm 0120220427674eff
 * block 090f 0 &lt;32 hex digits&gt;
 * </pre>
 * A service holds the blocks 0 up to the highest one listed for it; the ones not listed are blank
 * (all zero).
 */
public class FelicaCard extends INfcTag.Default {
    public byte[] idm;
    public byte[] pmm;
    public byte[] systemCode;
    public final Map<Integer, TreeMap<Integer, byte[]>> services = new HashMap<>();

    public static FelicaCard read(Path file) throws IOException {
        FelicaCard card = new FelicaCard();
        for (String line : Files.readAllLines(file)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            switch (words[0]) {
                case "system": card.systemCode = hex(words[1]); break;
                case "idm": card.idm = hex(words[1]); break;
                case "pmm": card.pmm = hex(words[1]); break;
                case "block":
                    card.services.computeIfAbsent(Integer.parseInt(words[1], 16), s -> new TreeMap<>())
                            .put(Integer.parseInt(words[2]), hex(words[3]));
                    break;
                case "": break;
                default: throw new IOException("unknown entry: " + line);
            }
        }
        return card;
    }

    public static byte[] hex(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The card as the framework discovers it: an NFC-F tag with this card behind it. */
    public Tag tag() {
        Bundle extras = new Bundle();
        extras.putByteArray(NfcF.EXTRA_SC, systemCode);
        extras.putByteArray(NfcF.EXTRA_PMM, pmm);
        Tag tag = new Tag(idm, new int[] {TagTechnology.NFC_F}, new Bundle[] {extras}, 1, 0L, this);
        // Robolectric's connect() only flips a flag; the card is in the field, so it is connected.
        tag.setConnectedTechnology(TagTechnology.NFC_F);
        return tag;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] command, boolean raw) {
        // Every command is answered as Read Without Encryption; the command code is not checked,
        // where a real card answers each command by its own code.
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, readWithoutEncryption(command));
    }

    /**
     * length, 0x06, IDm, service count, service codes (low byte first), block count, two-byte
     * block list elements (0x80 | service index, block number). The reply is length, 0x07, IDm,
     * status flags 1 and 2, then block count and blocks, or only the flags when a block is missing.
     */
    public byte[] readWithoutEncryption(byte[] command) {
        int ptr = 10;
        int[] serviceCodes = new int[command[ptr++]];
        for (int i = 0; i < serviceCodes.length; i++, ptr += 2) {
            serviceCodes[i] = (command[ptr] & 0xff) | (command[ptr + 1] & 0xff) << 8;
        }
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int blockCount = command[ptr++];
        boolean found = Arrays.equals(idm, Arrays.copyOfRange(command, 2, 10));
        // Every block list element is read as two bytes; a real card also takes three-byte
        // elements, when bit 7 of the first byte is clear.
        for (int i = 0; i < blockCount && found; i++, ptr += 2) {
            TreeMap<Integer, byte[]> service = services.get(serviceCodes[command[ptr] & 0x0f]);
            int number = command[ptr + 1] & 0xff;
            found = service != null && number <= service.lastKey();
            if (found) {
                blocks.writeBytes(service.getOrDefault(number, new byte[16]));
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(0);
        reply.write(0x07);
        reply.writeBytes(idm);
        reply.write(found ? 0x00 : 0x01);
        reply.write(found ? 0x00 : 0xA8);
        if (found) {
            reply.write(blockCount);
            reply.writeBytes(blocks.toByteArray());
        }
        byte[] bytes = reply.toByteArray();
        bytes[0] = (byte) bytes.length;
        return bytes;
    }
}
