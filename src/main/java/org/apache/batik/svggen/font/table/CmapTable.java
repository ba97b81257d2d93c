/*

   Licensed to the Apache Software Foundation (ASF) under one or more
   contributor license agreements.  See the NOTICE file distributed with
   this work for additional information regarding copyright ownership.
   The ASF licenses this file to You under the Apache License, Version 2.0
   (the "License"); you may not use this file except in compliance with
   the License.  You may obtain a copy of the License at

       http://www.apache.org/licenses/LICENSE-2.0

   Unless required by applicable law or agreed to in writing, software
   distributed under the License is distributed on an "AS IS" BASIS,
   WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
   See the License for the specific language governing permissions and
   limitations under the License.

 */
package org.apache.batik.svggen.font.table;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * batik-svggen 1.17's CmapTable, plus readAllCodesN and readWindowsAllCodesN.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class CmapTable implements Table {

    private int version;
    private int numTables;
    private CmapIndexEntry[] entries;
    private CmapFormat[] formats;

    /**
     * Reads the header at the directory entry's offset, then all index entries in one sequential
     * run straight after it, and only then seeks to each subtable. Seeking earlier would move the
     * pointer off the index entries.
     */
    protected CmapTable(DirectoryEntry de, RandomAccessFile raf) throws IOException {
        raf.seek(de.getOffset());
        // fp marks the start of the cmap table, and subtable offsets in the index entries are
        // taken from it. For example, a table at byte 1000 with an entry offset of 20 gives a seek
        // to 1020.
        long fp = raf.getFilePointer();
        version = raf.readUnsignedShort();
        numTables = raf.readUnsignedShort();
        entries = new CmapIndexEntry[numTables];
        formats = new CmapFormat[numTables];

        // Get each of the index entries
        for (int i = 0; i < numTables; i++) {
            entries[i] = new CmapIndexEntry(raf);
        }

        // Get each of the tables
        for (int i = 0; i < numTables; i++) {
            raf.seek(fp + entries[i].getOffset());
            // The format number is consumed here, so CmapFormat.create continues from just past
            // it.
            int format = raf.readUnsignedShort();
            formats[i] = CmapFormat.create(format, raf);
        }
    }

    /**
     * Linear search that returns the first subtable whose platform and encoding both match. It
     * returns null when none does, and callers must handle that.
     */
    public CmapFormat getCmapFormat(short platformId, short encodingId) {

        // Find the requested format
        for (int i = 0; i < numTables; i++) {
            if (entries[i].getPlatformId() == platformId
                    && entries[i].getEncodingId() == encodingId) {
                return formats[i];
            }
        }
        return null;
    }

    /**
     * The Windows Unicode cmap, or the Windows symbol one in a font without it; null if neither.
     */
    private CmapFormat getWindowsCmapFormat() {
        CmapFormat cf = getCmapFormat(platformMicrosoft, encodingUGL);
        return (cf != null) ? cf : getCmapFormat(platformMicrosoft, encodingUndefined);
    }

    /**
     * Every code point the Windows cmap maps to a glyph (glyph 0, the missing glyph, excluded),
     * ascending.
     */
    public int[] readAllCodesN() {
        CmapFormat cf = getWindowsCmapFormat();
        if (cf == null) {
            return new int[0];
        }
        // Sized for the whole first..last range so that one pass needs no growth; first 32 and
        // last 126 give 95 slots. Math.max turns a last below first into an empty array, and the
        // loop then never runs.
        int[] codes = new int[Math.max(0, cf.getLast() - cf.getFirst() + 1)];
        int n = 0;
        for (int c = cf.getFirst(); c <= cf.getLast(); c++) {
            // Only positive glyph ids count; code points mapped to 0, the missing glyph, drop out
            // here.
            if (cf.mapCharCode(c) > 0) {
                codes[n++] = c;
            }
        }
        // Trims to the n codes found. They are ascending because c only increases.
        return Arrays.copyOf(codes, n);
    }

    /**
     * Row g lists, ascending, the code points the Windows cmap maps to glyph g; a glyph no code
     * maps to gets an empty row, never null. Glyph ids at or past numGlyphs are left out.
     */
    public int[][] readWindowsAllCodesN(int numGlyphs) {
        // Builds the rows as a counting sort by glyph. Each code's glyph is looked up once and
        // kept in glyphOf, the counts give each row its exact size, and a second pass places the
        // codes.
        CmapFormat cf = getWindowsCmapFormat();
        // With no Windows cmap, glyphOf is empty, so no code is looked up and every row ends up as
        // an empty array.
        int first = (cf != null) ? cf.getFirst() : 0;
        int[] glyphOf = new int[(cf != null) ? Math.max(0, cf.getLast() - first + 1) : 0];
        // A negative numGlyphs makes this allocation throw.
        int[] counts = new int[numGlyphs];
        for (int i = 0; i < glyphOf.length; i++) {
            glyphOf[i] = cf.mapCharCode(first + i);
            if (glyphOf[i] > 0 && glyphOf[i] < numGlyphs) {
                counts[glyphOf[i]]++;
            }
        }
        int[][] rows = new int[numGlyphs][];
        for (int g = 0; g < numGlyphs; g++) {
            rows[g] = new int[counts[g]];
            // counts is reset so that it serves as each row's fill cursor in the placing pass.
            counts[g] = 0;
        }
        for (int i = 0; i < glyphOf.length; i++) {
            int g = glyphOf[i];
            if (g > 0 && g < numGlyphs) {
                // Codes are placed in increasing order of i, so each row is ascending. For
                // example, codes 65 and 97 both mapping to glyph 3 give rows[3] = {65, 97}.
                rows[g][counts[g]++] = first + i;
            }
        }
        return rows;
    }

    public int getType() {
        return cmap;
    }

    public String toString() {
        // The capacity is only a starting size; the builder grows as the entries are appended.
        StringBuilder sb = new StringBuilder( numTables * 8 ).append("cmap\n");

        // Get each of the index entries
        for (int i = 0; i < numTables; i++) {
            sb.append( '\t' ).append(entries[i].toString()).append( '\n' );
        }

        // Get each of the tables
        for (int i = 0; i < numTables; i++) {
            sb.append( '\t' ).append(formats[i].toString()).append( '\n' );
        }
        return sb.toString();
    }
}
