/*
 * Metadata decoder for one binary table section. decode accepts only table id 116, and
 * parseAppInfo then walks the section through a BitReader, scanning each application's descriptor
 * loop. Every application that has both a tag-2 URL and a tag-21 string yields one AppInfoTable
 * entry, with the two joined in that order. The result is null when the id differs or no entry is
 * built.
 */
package app.dvb.metadata;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import metadata.BufferMetadataDecoder;
import metadata.MetadataBuffer;
import util.BitReader;

public final class DvbAppInfoParser extends BufferMetadataDecoder {
    private static Metadata parseAppInfo(BitReader sectionData) {
        sectionData.skipBits(12);
        int sectionLength = sectionData.readBits(12);
        // The end is a byte position: the length counts the bytes after the length field, and the
        // last 4 bytes are kept out of the loop. For example, position 3 with length 40 gives an
        // end of 39.
        int sectionDataEndPosition = sectionData.getPosition() + sectionLength;
        sectionDataEndPosition -= 4;
        sectionData.skipBits(44);
        int descriptorsLength = sectionData.readBits(12);
        // Common descriptors are skipped whole, by their byte count, before the 16 bits that
        // precede the application loop.
        sectionData.skipBytes(descriptorsLength);
        sectionData.skipBits(16);
        ArrayList<Metadata.Entry> descriptions = new ArrayList<>();
        while (sectionData.getPosition() < sectionDataEndPosition) {
            // Each pass reads one application: 48 skipped bits, an 8-bit control code, 4 skipped
            // bits, then a 12-bit byte count for its descriptors.
            sectionData.skipBits(48);
            int controlCode = sectionData.readBits(8);
            sectionData.skipBits(4);
            int applicationDescriptorsLength = sectionData.readBits(12);
            // This is the byte position just past this application's descriptors.
            int expectedDescriptorStartPosition = sectionData.getPosition() + applicationDescriptorsLength;
            String controlCodeStr = null;
            String baseUrl = null;
            while (sectionData.getPosition() < expectedDescriptorStartPosition) {
                int descriptorTag = sectionData.readBits(8);
                int descriptorLength = sectionData.readBits(8);
                // Each descriptor is an 8-bit tag, an 8-bit length and a body. The end position
                // lets tags that are not handled be skipped.
                int descriptorEndPosition = sectionData.getPosition() + descriptorLength;
                if (descriptorTag == 2) {
                    int linkageType = sectionData.readBits(16);
                    sectionData.skipBits(8);
                    if (linkageType == 3) {
                        // Several URL entries may appear in one descriptor. Each overwrites
                        // baseUrl, so the last one read is kept. After each URL, its extension
                        // entries are skipped using their 8-bit lengths.
                        while (sectionData.getPosition() < descriptorEndPosition) {
                            int urlLength = sectionData.readBits(8);
                            baseUrl = sectionData.readString(urlLength, com.google.common.base.c_2.a);
                            int extDescriptorCount = sectionData.readBits(8);
                            for (int j = 0; j < extDescriptorCount; j++) {
                                sectionData.skipBytes(sectionData.readBits(8));
                            }
                        }
                    }
                } else if (descriptorTag == 21) {
                    // The whole descriptor body is read as the string.
                    controlCodeStr = sectionData.readString(descriptorLength, com.google.common.base.c_2.a);
                }
                // positions are read in bytes but set in bits
                sectionData.setPosition(descriptorEndPosition * 8);
            }
            // Seeking to the declared end, also in bits, keeps the next application aligned
            // however far the descriptor loop actually read.
            sectionData.setPosition(expectedDescriptorStartPosition * 8);
            // An application missing either string adds nothing. For example, base "abc/" and
            // string "x" give the url "abc/x".
            if (baseUrl != null && controlCodeStr != null) {
                String url = baseUrl + controlCodeStr;
                descriptions.add(new AppInfoTable(controlCode, url));
            }
        }
        // An empty list gives null rather than an empty Metadata.
        if (descriptions.isEmpty()) {
            return null;
        }
        return new Metadata(descriptions);
    }

    @Override
    protected Metadata decode(MetadataBuffer inputBuffer, ByteBuffer buffer) {
        // get reads one signed byte at the buffer's position, and every value except 116 stops
        // here.
        int tableId = buffer.get();
        if (tableId != 116) {
            return null;
        }
        // The reader spans the buffer's backing array up to its limit, and array() throws if the
        // buffer has no accessible backing array.
        BitReader sectionData = new BitReader(buffer.array(), buffer.limit());
        return parseAppInfo(sectionData);
    }
}
