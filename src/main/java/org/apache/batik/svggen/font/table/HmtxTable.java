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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * batik-svggen 1.17's HmtxTable, plus clear.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class HmtxTable implements Table {

    private byte[] buf = null;
    private int[] hMetrics = null;
    private short[] leftSideBearing = null;

    /**
     * Copies the raw table; the metrics are decoded only in init, once the record counts are
     * known.
     */
    protected HmtxTable(DirectoryEntry de,RandomAccessFile raf) throws IOException {
        raf.seek(de.getOffset());
        buf = new byte[de.getLength()];
        raf.read(buf);
    }

    /**
     * Decodes numberOfHMetrics 4-byte records, each holding the advance in its high 16 bits and
     * the bearing in its low 16, then lsbCount 2-byte bearings for the glyphs past them. A second
     * call does nothing, since buf is then null.
     */
    public void init(int numberOfHMetrics, int lsbCount) {
        if (buf == null) {
            return;
        }
        hMetrics = new int[numberOfHMetrics];
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        for (int i = 0; i < numberOfHMetrics; i++) {
            // Big-endian 32-bit assembly. For example, bytes 02 58 FF F6 give 0x0258FFF6: an
            // advance of 600 and a bearing of -10.
            hMetrics[i] = (bais.read()<<24 | bais.read()<<16 |
                           bais.read()<< 8 | bais.read());
        }
        if (lsbCount > 0) {
            leftSideBearing = new short[lsbCount];
            for (int i = 0; i < lsbCount; i++) {
                // Each extra bearing is a big-endian signed 16-bit value.
                leftSideBearing[i] = (short)(bais.read()<<8 | bais.read());
            }
        }
        buf = null;
    }

    public int getAdvanceWidth(int i) {
        // Returns 0 before init and after clear.
        if (hMetrics == null) {
            return 0;
        }
        if (i < hMetrics.length) {
            return hMetrics[i] >> 16;
        } else {
            // Glyphs past the last record share that record's advance; with 3 records, glyph 7
            // gets record 2's advance.
            return hMetrics[hMetrics.length - 1] >> 16;
        }
    }

    public short getLeftSideBearing(int i) {
        if (hMetrics == null) {
            return 0;
        }
        if (i < hMetrics.length) {
            // The low 16 bits, cast back to a signed bearing.
            return (short)(hMetrics[i] & 0xffff);
        } else {
            // Glyphs past the records take their bearing from the extra array, counted from 0 at
            // the first such glyph; with 3 records, glyph 5 reads leftSideBearing[2]. This throws
            // if init got an lsbCount of 0 or one too small.
            return leftSideBearing[i - hMetrics.length];
        }
    }

    /**
     * Frees the metrics once the glyphs carry them; both getters give 0 afterwards.
     */
    public void clear() {
        buf = null;
        hMetrics = null;
        leftSideBearing = null;
    }

    public int getType() {
        return hmtx;
    }
}
